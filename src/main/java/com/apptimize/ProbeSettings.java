/*
 * Both flags are final and set to true, so isEnabled and isStorageEnabled always return true and
 * checkState never throws.
 */
package com.apptimize;

/* Whether the SDK and its stored state are enabled */
class ProbeSettings {
    private final boolean enabled = true;
    private final boolean storageEnabled = true;

    boolean isEnabled() {
        return enabled;
    }

    boolean isStorageEnabled() {
        return storageEnabled;
    }

    void checkState() {
        if (!enabled) {
            throw new IllegalStateException();
        }
    }
}
