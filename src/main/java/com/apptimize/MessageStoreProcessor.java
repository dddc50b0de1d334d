/*
 * Parses each text frame as a JSON object and passes it to the callback. Text that is not a JSON
 * object, such as "[1]" or broken JSON, is logged as a warning with the raw frame and never
 * reaches the callback.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Turns the dashboard's text frames into the JSON commands EventReporter processes.
class MessageStoreProcessor {
    private static final String TAG = MessageStoreProcessor.class.getSimpleName();

    // The initializer passes itself; nothing of it is needed here.
    MessageStoreProcessor(AppInitializer initializer) {
    }

    void process(String message, ConnectCallback callback) {
        try {
            callback.onMessage(new JSONObject(message));
        } catch (JSONException e) {
            Log2.warn(TAG, message, e);
        }
    }
}
