/*
 * Fills a JSONObject from the variable's name, a type string and its default value.
 * JSONObject.NULL stands in for a null default, because put with a null value removes the key
 * instead of storing it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One dynamic variable as the dashboard lists it (keys are blanks, as in the rest of the protocol).
class VariableJson extends JSONObject {
    VariableJson(EventReporter reporter, ApptimizeVar<?> var, String type, Object defaultValue) throws JSONException {
        super();
        put("", VarAccessor.getName(var));
        put("", type);
        put("", defaultValue == null ? JSONObject.NULL : defaultValue);
    }
}
