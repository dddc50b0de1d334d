/*
 * Puts and removes are collected in one editor, and nothing is saved until commit.
 */
package com.apptimize;

import android.content.SharedPreferences;

/* Writes stored settings through one preferences edit */
class StorageWriter {
    private final SharedPreferences.Editor editor;

    StorageWriter(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    void put(String key, String value) {
        editor.putString(key, value);
    }

    void remove(String key) {
        editor.remove(key);
    }

    void commit() {
        // commit writes synchronously and returns whether it succeeded; that result is not passed
        // on to the caller.
        editor.commit();
    }

    void close() {
    }
}
