/*
 * Wraps a JSON change object; fromJson picks the subclass ConvertibleItem when the object has
 * exactly one key. getEvent returns that same object.
 */
package com.apptimize;

import org.json.JSONObject;

// One change of an image request; the change record is what is dispatched when it is applied.
public class PropertyChange {
    final JSONObject json;

    PropertyChange(JSONObject json) {
        this.json = json;
    }

    // A change of the form {property: value} is a ConvertibleItem.
    public static PropertyChange fromJson(JSONObject json) {
        // An empty object has length 0 and stays a plain PropertyChange.
        if (json.length() == 1) {
            return new ConvertibleItem(json);
        }
        return new PropertyChange(json);
    }

    public Object getEvent() {
        return json;
    }
}
