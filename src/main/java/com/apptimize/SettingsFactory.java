/*
 * register adds methods one key at a time and returns the factory for chaining; build hands the
 * target, the collected map and the executor to a new SettingsStore2.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/* Builds a SettingsStore2: the named methods of a target, to be invoked on the given thread handler */
class SettingsFactory {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    SettingsFactory(Object target) {
        this.target = target;
    }

    SettingsFactory register(String key, Method method) {
        method.setAccessible(true);
        // A repeated key replaces the method registered before it.
        methods.put(key, method);
        return this;
    }

    SettingsStore2 build(Executor handler) {
        return new SettingsStore2(target, methods, handler);
    }
}
