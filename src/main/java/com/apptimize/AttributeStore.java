/*
 * Keeps one attribute map per AttributeScope, guarded by the object's lock. update changes one
 * scope and reports whether anything changed. The getters always build new maps, so callers never
 * hold the live ones.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/* The attributes set in each scope */
public class AttributeStore {
    private final Map<AttributeScope, Map<String, Object>> scopes = new EnumMap<>(AttributeScope.class);

    public AttributeStore() {
        // Every scope gets a map here, so scopes.get never returns null later.
        for (AttributeScope scope : AttributeScope.values()) {
            scopes.put(scope, new HashMap<String, Object>());
        }
    }

    /* Sets the given attributes (a null value removes one, a null key is not stored); true if anything changed */
    synchronized boolean update(AttributeScope scope, Map<String, Object> values) {
        if (values == null) {
            return false;
        }
        Map<String, Object> current = scopes.get(scope);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            Object value = entry.getValue();
            // put and remove both return the old value, which the next line compares to detect a
            // change.
            Object previous = value != null ? current.put(entry.getKey(), value) : current.remove(entry.getKey());
            // Example: setting plan to pro over pro is no change, and setting it to null when
            // absent is no change; setting it to null over pro removes it and counts.
            changed |= value != null ? !value.equals(previous) : previous != null;
        }
        return changed;
    }

    synchronized void clear(AttributeScope scope) {
        scopes.get(scope).clear();
    }

    /* All attributes merged: stored, then user, then overrides, and the qualified system attributes */
    synchronized Map<String, Object> getAll() {
        // Later putAll calls overwrite earlier ones, so for the same key an override beats a user
        // value, which beats a stored one. System keys go in last, qualified, and win over any
        // existing key of the same qualified form.
        Map<String, Object> all = new HashMap<>(scopes.get(AttributeScope.STORED));
        all.putAll(scopes.get(AttributeScope.USER));
        all.putAll(scopes.get(AttributeScope.OVERRIDE));
        for (Map.Entry<String, Object> entry : scopes.get(AttributeScope.SYSTEM).entrySet()) {
            all.put(AttributeScope.SYSTEM.getQualifiedKey(entry.getKey()), entry.getValue());
        }
        return all;
    }

    synchronized Map<String, Object> getDefaults() {
        return getScope(AttributeScope.STORED);
    }

    synchronized Map<String, Object> getUserAttributes() {
        return getScope(AttributeScope.USER);
    }

    synchronized Map<String, Object> getScope(AttributeScope scope) {
        return new HashMap<>(scopes.get(scope));
    }

    synchronized Map<String, Object> filter(EntryFilter filter) {
        Map<String, Object> result = new HashMap<>();
        // getAll takes the same lock again, which is allowed because synchronized locks are
        // reentrant.
        for (Map.Entry<String, Object> entry : getAll().entrySet()) {
            if (filter.accept(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
