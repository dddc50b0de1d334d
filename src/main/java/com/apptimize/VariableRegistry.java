/*
 * Keeps a process-wide map from variable name to every ApptimizeVar registered under that name,
 * guarded by the class lock. register appends, so one name can hold several variables. getAll
 * returns a fresh map with fresh lists, so callers can iterate it without the lock while register
 * goes on.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The app's declared dynamic variables by name, for the dashboard's variable list.
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> vars = new HashMap<>();

    private VariableRegistry() {
    }

    static synchronized void register(ApptimizeVar<?> var) {
        String name = VarAccessor.getName(var);
        if (!vars.containsKey(name)) {
            vars.put(name, new ArrayList<ApptimizeVar>());
        }
        vars.get(name).add(var);
    }

    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : vars.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
