/*
 * Registered through MethodHook.addHook. After each call of the hooked method, it forwards the
 * target, together with the stored hook and method, to the listener.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Runs after a hooked property setter: tells the listener which view's property was set.
class PropertyHookCallback {
    final HookListener listener;
    final ViewHook<?, ?, ?> hook;
    final Method method;

    PropertyHookCallback(HookListener listener, ViewHook<?, ?, ?> hook, Method method) {
        this.listener = listener;
        this.hook = hook;
        this.method = method;
    }

    void afterCall(Object target) {
        listener.onHook(target, hook, method);
    }
}
