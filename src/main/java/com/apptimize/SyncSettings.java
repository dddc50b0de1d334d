/*
 * Wraps the JSONObject without copying it, so toJson returns the very object given to fromJson,
 * and edits made on either side are shared.
 */
package com.apptimize;

import org.json.JSONObject;

/* The settings object of a SyncRecord, kept as its JSON */
public class SyncSettings {
    private final JSONObject json;

    private SyncSettings(JSONObject json) {
        this.json = json;
    }

    public static SyncSettings fromJson(JSONObject object) {
        return new SyncSettings(object);
    }

    public JSONObject toJson() {
        return json;
    }
}
