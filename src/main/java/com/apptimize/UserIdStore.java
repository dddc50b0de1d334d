/*
 * Stores string values per AttributeKey under a lock; getId and nextId both return the USER_ID
 * entry, and nextId ignores its IdSource.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.Map;

/* Holds the customer user id that UserIdUpdater sets; events are stamped with it */
public class UserIdStore implements UserIdentity, SyncConfig {
    private final Map<AttributeKey, String> values = new EnumMap<>(AttributeKey.class);

    /**
     * The UpdateType is not used, and a later set replaces the earlier value.
     */
    synchronized void set(UpdateType type, AttributeKey key, String value) {
        values.put(key, value);
    }

    synchronized String get(AttributeKey key) {
        return values.get(key);
    }

    @Override
    public String getId() {
        return get(AttributeKey.USER_ID);
    }

    @Override
    public String nextId(IdSource source) {
        return getId();
    }
}
