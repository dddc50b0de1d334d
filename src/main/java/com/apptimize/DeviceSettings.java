/*
 * Copies the device info JSON into a map once, in load. After that the store is read-only, and
 * getAll hands out copies so callers can't change it.
 */
package com.apptimize;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/* The device's properties (DeviceInfo.buildDeviceInfo) as the store that target conditions read */
class DeviceSettings implements VariantStore {
    private final Map<String, Object> values = new HashMap<>();

    static DeviceSettings load(Context context, AppContext appContext) {
        DeviceSettings settings = new DeviceSettings();
        JSONObject info = DeviceInfo.buildDeviceInfo(context, DeviceInfo.isDebuggable(context, appContext));
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.values.put(key, info.opt(key));
        }
        return settings;
    }

    @Override
    public Map<String, Object> getAll() {
        return new HashMap<>(values);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean contains(String key) {
        // contains is true for a key mapped to null, while hasValue is false for it.
        return values.containsKey(key);
    }

    @Override
    public boolean hasValue(String key) {
        return values.get(key) != null;
    }
}
