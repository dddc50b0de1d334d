/*
 * Edits a copy of the stored events, taken when the writer is made. Removals and appends touch
 * only that copy until commit writes the whole list back with replace.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/* Changes the stored events; the changes take effect on commit */
class EventWriter {
    private static final String TAG = EventWriter.class.getSimpleName();
    private final EventDatabase database;
    private final List<JSONObject> events;

    EventWriter(EventDatabase database) {
        this.database = database;
        this.events = database.events();
    }

    /* Removes the given (uploaded) events, matched by their sequence number */
    void write(List<JSONObject> sent) {
        Set<Long> sequences = new HashSet<>();
        for (JSONObject json : sent) {
            // A sent event whose sequence can't be parsed is logged and skipped, so its stored
            // counterpart is never removed.
            try {
                sequences.add(SyncState.parseSequence(json));
            } catch (JSONException e) {
                Log2.error(TAG, e.getMessage(), e);
            }
        }
        // Removing through the iterator deletes while looping without a
        // ConcurrentModificationException. For example, sent sequences {3, 5} over stored events
        // 3, 4, 5 leave only 4.
        for (Iterator<JSONObject> iterator = events.iterator(); iterator.hasNext();) {
            try {
                if (sequences.contains(SyncState.parseSequence(iterator.next()))) {
                    iterator.remove();
                }
            } catch (JSONException e) {
                Log2.error(TAG, e.getMessage(), e);
            }
        }
    }

    void append(JSONObject json) {
        events.add(json);
    }

    int count() {
        return events.size();
    }

    void commit() {
        database.replace(events);
    }

    void close() {
    }
}
