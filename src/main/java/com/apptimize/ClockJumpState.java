/*
 * Turns a ClockJumpEvent's two timestamps into a field map under the keys previous and current,
 * then passes that map to SyncState along with the builder and the constant 9.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/* Built by ClockJumpEvent: a clock that moved back, from the previous to the new timestamp */
public class ClockJumpState extends SyncState {
    ClockJumpState(ClockJumpEvent builder) {
        super(builder, 9, fields(builder));
    }

    private static Map<String, Object> fields(ClockJumpEvent builder) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("previous", ClockJumpEvent.previousOf(builder));
        fields.put("current", ClockJumpEvent.currentOf(builder));
        return fields;
    }
}
