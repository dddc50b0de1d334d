/*
 * Holds the targeting environment parsed from a config's JSON: list URLs, properties, inline
 * lists, a base URL and a text encoding. update replaces the fields from a new spec, and the
 * getters read whatever update last stored.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The environment part of a config: list URLs, properties and inline list contents for targeting.
public class Environment {
    private Map<String, Object> listUrls = Collections.emptyMap();
    private Map<String, Object> properties = Collections.emptyMap();
    private Map<String, Object> lists = Collections.emptyMap();
    private String baseUrl;
    private String encoding = "UTF-8";

    synchronized void update(JSONObject spec, EvalContext context) {
        // A null spec leaves the previous environment in place.
        if (spec == null) {
            return;
        }
        // A JSONException part way through keeps the fields already assigned before it, so the
        // result can mix old and new values.
        try {
            listUrls = JsonUtils.getTypedMap("listUrls", spec, Object.class);
            properties = JsonUtils.getTypedMap("properties", spec, Object.class);
            // lists is rebuilt from scratch, so a spec without "lists" clears the old ones to an
            // empty map.
            lists = new HashMap<>();
            if (spec.has("lists")) {
                for (Map.Entry<Object, Object> entry : JsonUtils.toMap(spec.getJSONObject("lists")).entrySet()) {
                    lists.put((String) entry.getKey(), entry.getValue());
                }
            }
            baseUrl = spec.optString("baseUrl", null);
            // A spec without "encoding" keeps the current one, "UTF-8" at first, whereas a spec
            // without "baseUrl" sets it to null.
            encoding = spec.optString("encoding", encoding);
        } catch (JSONException e) {
            Log2.warn(DataSyncManager.TAG, "bad environment", e);
        }
    }

    synchronized Environment getCurrent() {
        return this;
    }

    Map<String, Object> getListUrls() {
        return listUrls;
    }

    Map<String, Object> getProperties() {
        return properties;
    }

    Map<String, Object> getLists() {
        return lists;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    String getEncoding() {
        return encoding;
    }
}
