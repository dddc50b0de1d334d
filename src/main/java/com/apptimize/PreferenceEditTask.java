/*
 * Applies one batch of preference changes on whatever thread runs this task. The store supplies
 * the SharedPreferences, the modifier reads them and writes into a single editor, and commit then
 * writes the whole batch synchronously.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceEditTask implements Runnable {
    final PreferenceStore store;
    final Context appContext;
    final PreferenceModifier modifier;

    PreferenceEditTask(PreferenceStore store, Context appContext,
            PreferenceModifier modifier) {
        super();
        this.store = store;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences preferences = store.getPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        modifier.modify(preferences, editor);
        editor.commit();
    }
}
