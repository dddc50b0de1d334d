/*
 * Gathers named Method handles for one target, then hands the target and the name map to a
 * CacheProbe.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Builds a CacheProbe: the named methods of a target that peers may call.
class ProbeFactory {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    ProbeFactory(Object target) {
        this.target = target;
    }

    ProbeFactory register(String name, Method method) {
        // setAccessible lets non-public methods be invoked later. Registering a name again
        // replaces the earlier method, and returning this allows chained calls.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    CacheProbe build(ProbeSettings settings) {
        return new CacheProbe(target, methods, settings);
    }
}
