/*
 * invoke wraps the call in a Runnable and hands it to the executor, so it returns at once and the
 * method runs later on the executor's thread; ReflectiveListener looks up the key and makes the
 * call.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;

// Named methods of a target, invoked on the thread of a handler.
class SettingsStore2 {
    static final String tag = SettingsStore2.class.getSimpleName();

    private final ReflectiveListener methods;
    private final Executor handler;

    SettingsStore2(Object target, Map<String, Method> methods, Executor handler) {
        this.methods = new ReflectiveListener(target, methods);
        this.handler = handler;
    }

    void invoke(final String key, final Object... args) {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                methods.invokeMethod(key, args);
            }
        });
    }
}
