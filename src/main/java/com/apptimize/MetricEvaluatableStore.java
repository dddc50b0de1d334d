/*
 * getAll hands out a HashMap copy, so callers may change what they get without touching the
 * store's concurrent map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/* The feature flags that target conditions read */
class MetricEvaluatableStore {
    private final Map<String, Boolean> flags = new ConcurrentHashMap<>();

    Map<String, Boolean> getAll() {
        return new HashMap<>(flags);
    }
}
