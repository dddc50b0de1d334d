/*
 * Four volatile flags and the AppContext are read without locking and always show the latest
 * write. A caller asks log() before doing SDK work: false means go ahead, true means the call was
 * logged and should be skipped. close disables the guard until reset restores the starting flags.
 */
package com.apptimize;

import org.json.JSONObject;

/* The call gate: while the SDK is disabled or paused, log() logs the call and tells the caller to skip it */
class SdkGuard implements SdkCallback {
    private volatile AppContext appContext;
    private volatile boolean active;
    private volatile boolean paused;
    private volatile boolean enabled = true;

    @Override
    public void handleConfig(JSONObject payload) {
        // No config switch reaches the guard in this build.
    }

    @Override
    public void setAppContext(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public boolean isReady() {
        // For example, after setAppContext(ctx) but before setActive(true) this is false; reset
        // clears active but keeps the context.
        return active && appContext != null;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isEnabled() {
        // A paused guard counts as disabled even while enabled is true.
        return enabled && !paused;
    }

    @Override
    public boolean log(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (isEnabled()) {
            return false;
        }
        // ERROR and WARNING go out as warnings; every other level goes out as info.
        if (level == ApptimizeOptions.LogLevel.ERROR || level == ApptimizeOptions.LogLevel.WARNING) {
            Log2.warn(tag, message);
        } else {
            Log2.info(tag, message);
        }
        return true;
    }

    @Override
    public void close() {
        enabled = false;
    }

    @Override
    public void reset() {
        active = false;
        paused = false;
        enabled = true;
    }
}
