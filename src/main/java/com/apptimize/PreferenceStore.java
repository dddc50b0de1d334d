/*
 * A process-wide singleton over one private SharedPreferences file named after this class's fully
 * qualified name. Reads go straight to the file, and writes go through edit.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/* The SDK's own shared preferences; edits run one at a time and are committed before they return */
class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    static PreferenceStore getInstance() {
        return instance;
    }

    SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PreferenceStore.class.getName(), Context.MODE_PRIVATE);
    }

    String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            return getPreferences(context).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            // the blanked keys coincide with the device id's key, which holds a string
            return defaultValue;
        }
    }

    void putBoolean(Context context, final String key, final boolean value) {
        edit(context, (preferences, editor) -> editor.putBoolean(key, value));
    }

    synchronized void edit(Context context, PreferenceModifier modifier) {
        // Because edit is synchronized and runs the task on the caller's thread, an edit from a
        // second thread waits until the first has finished.
        new PreferenceEditTask(this, context, modifier).run();
    }
}
