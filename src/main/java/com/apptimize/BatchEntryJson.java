/*
 * Builds the JSON of one batch entry from its order number and its items.
 * TrackedItem.toJsonArrayFor turns the items into an array against the given context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One experiment of a dashboard batch with its conditions evaluated on this device (keys are blanks).
class BatchEntryJson extends JSONObject {
    BatchEntryJson(EventReporter reporter, Long orderNumber, Decision entry, EvalContext context) throws JSONException {
        super();
        put("", orderNumber);
        put("", TrackedItem.toJsonArrayFor(entry.getItems(), context));
    }
}
