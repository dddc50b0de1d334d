/*
 * A condition source whose value is the named attribute from the evaluation context, provided that
 * attribute is a Number.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a number attribute by name.
class NumberSource extends ConditionSource {
    private final String name;

    NumberSource(String name) {
        super(null);
        this.name = name;
    }

    @Override
    public Object lookupValue(EvalContext context) {
        Object value = context.getAttributes().get(name);
        // A missing attribute and any non-number, such as the string "5", both give null.
        return value instanceof Number ? value : null;
    }

    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        json.put("", name); // TrackedItem.parse reads the name under a blank key
    }

    @Override
    public void onReset() {
    }
}
