/*
 * Wraps one SharedPreferences and hands out a new reader or writer on every call; getStore returns
 * the provider itself.
 */
package com.apptimize;

import android.content.SharedPreferences;

/* SettingsStore's storage: a set of the app's shared preferences */
public class StorageProvider {
    private final SharedPreferences preferences;

    public StorageProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    StorageProvider getStore() {
        return this;
    }

    StorageReader reader() {
        return new StorageReader(preferences);
    }

    /**
     * Each call gets its own editor, so edits made through one writer are saved only when that
     * writer commits.
     */
    StorageWriter writer() {
        return new StorageWriter(preferences.edit());
    }
}
