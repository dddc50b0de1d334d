package com.apptimize;

// Told by a view hook when a hooked instance reports at a view index.
public interface InstanceCallback {
    void onInstance(Object instance, int viewIdx);
}
