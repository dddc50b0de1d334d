/*
 * Contract for a component that accepts a JSON config and an app context, reports its state flags,
 * logs, and can be closed or reset.
 */
package com.apptimize;

import org.json.JSONObject;

public interface SdkCallback {
    void handleConfig(JSONObject payload);

    void setAppContext(AppContext appContext);

    boolean isReady();

    boolean isActive();

    void setActive(boolean active);

    boolean isPaused();

    boolean isEnabled();

    boolean log(ApptimizeOptions.LogLevel level, String tag, String message);

    void close();

    void reset();
}
