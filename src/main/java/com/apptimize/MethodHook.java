/*
 * Keeps, for each hooked Method, the callbacks to run after it, in the order they were added, in
 * one static map guarded by the class lock.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The callbacks hooked on framework methods. The method-hooking host calls afterCall once a
// hooked method has run; without such a host nothing calls it.
class MethodHook {
    private static final Map<Method, List<PropertyHookCallback>> hooks = new HashMap<Method, List<PropertyHookCallback>>();

    static synchronized void addHook(Method method, PropertyHookCallback callback) {
        // A list is created the first time a method is hooked; the same callback added twice runs
        // twice.
        if (!hooks.containsKey(method)) {
            hooks.put(method, new ArrayList<PropertyHookCallback>());
        }
        hooks.get(method).add(callback);
    }

    static void afterCall(Method method, Object target) {
        List<PropertyHookCallback> callbacks;
        synchronized (MethodHook.class) {
            // The list is copied under the class lock and run outside it, so a callback may add
            // hooks without changing the list being walked. A method that was never hooked gives
            // null and runs nothing.
            callbacks = hooks.containsKey(method) ? new ArrayList<PropertyHookCallback>(hooks.get(method)) : null;
        }
        for (int i = 0; callbacks != null && i < callbacks.size(); i++) {
            callbacks.get(i).afterCall(target);
        }
    }
}
