/*
 * A callback with start and stop notifications, and one method that receives an event as a
 * JSONObject.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonEventListener {
    void onStart();

    void onStop();

    void onEvent(final JSONObject json);
}
