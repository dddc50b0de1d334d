/*
 * Wraps the given map as it is, without a copy, so later changes to that map show through.
 */
package com.apptimize;

import java.util.Map;

// Read-only view of the context values that target conditions check.
class Lookup {
    private final Map<String, Object> values;

    Lookup(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Tells a key mapped to null apart from an absent key, which get cannot do since it returns
     * null for both.
     */
    boolean contains(String key) {
        return values.containsKey(key);
    }

    Object get(String key) {
        return values.get(key);
    }
}
