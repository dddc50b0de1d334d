/*
 * An immutable record that an event builder produces. The constructor copies the stamp out of a
 * TimedEvent and keeps a private copy of the extra fields, and toJson writes both out. Subclasses
 * choose a numeric code and supply their own fields. The static parse methods read single values
 * back from stored JSON.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* An analytics event as EventSync stamps, stores and uploads it */
public class SyncState {
    private static final String CODE = "code";
    private static final String SEQUENCE = "sequence";
    private static final String TIMESTAMP = "timestamp";
    private static final String WALL_TIME = "wallTime";
    private static final String ELAPSED = "elapsed";
    private static final String BOOT_OFFSET = "bootOffset";
    private static final String ID = "id";
    private static final String STATE = "state";

    static int mode;

    public final long sequence;
    private final int code;
    private final long timestamp;
    private final long wallTime;
    private final long elapsed;
    private final long bootOffset;
    private final String id;
    private final Map<String, Object> fields;

    SyncState(TimedEvent<?, ?> builder, int code, Map<String, Object> fields) {
        this.sequence = builder.sequence;
        this.code = code;
        this.timestamp = builder.timestamp;
        this.wallTime = builder.wallTime;
        this.elapsed = builder.elapsed;
        this.bootOffset = builder.bootOffset;
        this.id = builder.id;
        // The map is copied, so later changes to the caller's map do not reach the record; a null
        // map throws here.
        this.fields = new HashMap<>(fields);
    }

    int code() {
        return code;
    }

    String tag() {
        // The tag is the code written in decimal, so code 10 gives "10".
        return String.valueOf(code);
    }

    Map<String, Object> serverState() {
        // Returns an empty map here. toJson writes this under the state key, and parseServerState
        // reads it back from there.
        return Collections.emptyMap();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(CODE, code);
        json.put(SEQUENCE, sequence);
        json.put(TIMESTAMP, timestamp);
        json.put(WALL_TIME, wallTime);
        json.put(ELAPSED, elapsed);
        json.put(BOOT_OFFSET, bootOffset);
        // A null id makes put remove the key instead of writing it, so readers must allow id to be
        // absent.
        json.put(ID, id);
        // A state object is always written, even an empty one, so parseServerState finds one in
        // any JSON that this method produced.
        json.put(STATE, new JSONObject(serverState()));
        // Fields are written after the stamp keys, so a field with the same name as one of them,
        // such as timestamp, replaces that stamp value.
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            // wrap turns maps, collections and arrays into JSON values. A value it cannot wrap
            // comes back as null, and putting null removes the key.
            json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
        return json;
    }

    static long parseSequence(JSONObject json) throws JSONException {
        // getLong throws JSONException when the key is missing or its value cannot be read as a
        // number.
        return json.getLong(SEQUENCE);
    }

    static long parseLastTimestamp(JSONObject json) throws JSONException {
        return json.getLong(TIMESTAMP);
    }

    static Map<String, Object> parseServerState(JSONObject json) throws JSONException {
        return JsonUtils.toStringMap(json.getJSONObject(STATE));
    }
}
