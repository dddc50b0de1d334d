/*
 * A condition source that looks up one named attribute in the evaluation context's attributes.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a string attribute by name.
class StringSource extends ConditionSource {
    private final String name;

    StringSource(String name) {
        super(null);
        this.name = name;
    }

    @Override
    public Object lookupValue(EvalContext context) {
        Object value = context.getAttributes().get(name);
        // A missing name or a value of any type other than String yields null, so for example a
        // number stored under the name is treated as absent.
        return value instanceof String ? value : null;
    }

    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        json.put("", name); // TrackedItem.parse reads the name under a blank key
    }

    @Override
    public void onReset() {
    }
}
