package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/* Builds a HandlerInvoker: the named methods of a target, to be invoked on the given thread handler */
class HandlerInvokerBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    HandlerInvokerBuilder(Object target) {
        this.target = target;
    }

    HandlerInvokerBuilder register(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    HandlerInvoker build(Executor handler) {
        return new HandlerInvoker(target, methods, handler);
    }
}
