/*
 * Each read goes straight to the preferences, so it sees the value stored at that moment.
 */
package com.apptimize;

import android.content.SharedPreferences;

/* Reads stored settings; preferences need no transaction, so commit and close do nothing */
class StorageReader {
    private final SharedPreferences preferences;

    StorageReader(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    String read(String key) {
        // Returns null for a missing key; a value of another type stored under the key makes
        // getString throw ClassCastException.
        return preferences.getString(key, null);
    }

    void commit() {
    }

    void close() {
    }
}
