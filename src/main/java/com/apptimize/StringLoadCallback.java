/*
 * Works as a PreferenceModifier that is given the preferences and an editor. Its result goes into
 * the shared AtomicReference, which the caller can read once modify returns.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/* Reads the stored device id into the reference, creating and storing a new one when there is none */
class StringLoadCallback implements PreferenceModifier {
    final AtomicReference<String> result;

    StringLoadCallback(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String id = preferences.getString(DeviceInfo.sStrings[17], null);
        // A random UUID is made only when no id is stored yet. The editor holds the new id, and it
        // reaches storage only once that editor is committed.
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(DeviceInfo.sStrings[17], id);
        }
        result.set(id);
    }
}
