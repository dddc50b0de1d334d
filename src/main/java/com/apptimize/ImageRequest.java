package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One image a config needs, described by the property changes that reference it.
public class ImageRequest {
    private final JSONObject json;

    ImageRequest(JSONObject json) {
        this.json = json;
    }

    JSONObject toJson() {
        return json;
    }

    static List<PropertyChange> getChanges(List<ImageRequest> requests) {
        List<PropertyChange> changes = new ArrayList<>();
        for (ImageRequest request : requests) {
            changes.add(PropertyChange.fromJson(request.json));
        }
        return changes;
    }

    static List<ImageRequest> fromJsonArray(JSONArray array) throws JSONException {
        List<ImageRequest> requests = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            requests.add(new ImageRequest(array.getJSONObject(i)));
        }
        return requests;
    }

    static JSONArray toJsonArray(List<ImageRequest> requests) {
        JSONArray array = new JSONArray();
        for (ImageRequest request : requests) {
            array.put(request.json);
        }
        return array;
    }
}
