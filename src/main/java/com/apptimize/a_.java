package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/* Built by e_: a clock that moved back, from the previous to the new timestamp */
public class a_ extends SyncState {
    a_(e_ builder) {
        super(builder, 9, fields(builder));
    }

    private static Map<String, Object> fields(e_ builder) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("previous", e_._access$1900(builder));
        fields.put("current", e_._access$2000(builder));
        return fields;
    }
}
