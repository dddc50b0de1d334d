package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/* Built by ed: an accepted upload, with the server time and the first and last sequence sent */
public class am extends SyncState {
    am(ed builder) {
        super(builder, 10, fields(builder));
    }

    private static Map<String, Object> fields(ed builder) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("serverTime", ed._access$2200(builder));
        fields.put("first", ed._access$2300(builder));
        fields.put("last", ed._access$2400(builder));
        return fields;
    }
}
