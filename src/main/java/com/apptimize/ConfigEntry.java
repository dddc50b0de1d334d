/*
 * Pairs a config key with the ValueSource that provides its value; both are fixed at construction.
 */
package com.apptimize;

class ConfigEntry {
    private final String key;
    private final ValueSource source;

    ConfigEntry(String key, ValueSource source) {
        this.key = key;
        this.source = source;
    }

    String getKey() {
        return key;
    }

    ValueSource getSource() {
        return source;
    }
}
