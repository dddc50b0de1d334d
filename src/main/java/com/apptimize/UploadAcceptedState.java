/*
 * Records an accepted upload with code 10, and stores the three builder values as extra fields so
 * that toJson writes them next to the stamp.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/* Built by UploadAcceptedEvent: an accepted upload, with the server time and the first and last sequence sent */
public class UploadAcceptedState extends SyncState {
    UploadAcceptedState(UploadAcceptedEvent builder) {
        // fields must be static because it runs as an argument to super, before the instance
        // exists.
        super(builder, 10, fields(builder));
    }

    private static Map<String, Object> fields(UploadAcceptedEvent builder) {
        Map<String, Object> fields = new HashMap<>();
        // The longs are boxed, and the keys first and last are shorter than the names of the
        // matching methods.
        fields.put("serverTime", UploadAcceptedEvent.serverTimeOf(builder));
        fields.put("first", UploadAcceptedEvent.firstSequenceOf(builder));
        fields.put("last", UploadAcceptedEvent.lastSequenceOf(builder));
        return fields;
    }
}
