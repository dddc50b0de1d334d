/*
 * Base for condition inputs: fetch caches lookupValue's result per EvalContext, and reset clears
 * that cache.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Where a targeting condition reads its input value from.
abstract class ConditionSource {
    private EvalContext fetchedFor;
    private Object fetched;

    ConditionSource(AccessMarker marker) {
    }

    public abstract Object lookupValue(EvalContext context);

    public abstract void writeToJson(JSONObject json) throws JSONException;

    public abstract void onReset();

    // Whether string values from this source compare as version numbers.
    boolean comparesAsVersion(EvalContext context) {
        return false;
    }

    Object fetch(EvalContext context) {
        // Contexts are compared by identity, so each new EvalContext triggers one lookup, and
        // repeated calls with the same context reuse the value, even a null one.
        if (fetchedFor != context) {
            fetched = lookupValue(context);
            fetchedFor = context;
        }
        return fetched;
    }

    void reset() {
        fetchedFor = null;
        fetched = null;
        onReset();
    }
}
