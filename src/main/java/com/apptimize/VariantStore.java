package com.apptimize;

import java.util.Map;

/**
 * A store of values looked up by key.
 */

public interface VariantStore {
    /**
     * Gets all stored values by key.
     *
     * @return all stored values by key
     */
    public Map<String, Object> getAll();

    /**
     * Gets the value stored for the specified key.
     *
     * @param key the key of interest
     * @return the stored value
     */
    public Object get(String key);

    /**
     * Tests for existence in this store of the specified key.
     *
     * @param key the key of interest
     * @return true if the key exists in this store
     */
    public boolean contains(String key);

    /**
     * Tests whether the specified key has a value in this store.
     *
     * @param key the key of interest
     * @return true if the key has a value
     */
    public boolean hasValue(String key);
}
