/*
 * Condition input that reads a named value from the evaluation context's lookup. It keeps no state
 * of its own, so reset has nothing to clear.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a context value (any type) by name; its strings compare as version numbers.
class ContextSource extends ConditionSource {
    private final String name;

    ContextSource(String name, AppContext context) {
        super(null);
        this.name = name;
    }

    @Override
    public Object lookupValue(EvalContext context) {
        return context.getLookup().get(name);
    }

    /**
     * Always true, so string values from any context key go through version comparison.
     */
    @Override
    boolean comparesAsVersion(EvalContext context) {
        return true;
    }

    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        json.put("", name); // TrackedItem.parse reads the name under a blank key
    }

    @Override
    public void onReset() {
    }
}
