/*
 * A read-only view of an EventDatabase.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* Reads the event store: the last event logged, and the stored events */
class EventReader {
    private final EventDatabase database;

    EventReader(EventDatabase database) {
        this.database = database;
    }

    JSONObject readJson() throws JSONException {
        JSONObject last = database.last();
        // Reparsing the JSON text makes a deep copy, so a caller's edits don't change the stored
        // last event. Returns null when nothing has been logged.
        return last != null ? new JSONObject(last.toString()) : null;
    }

    int count() {
        return database.events().size();
    }

    List<JSONObject> readAll() {
        return database.events();
    }

    void commit() {
    }

    void close() {
    }
}
