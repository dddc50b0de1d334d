/*
 * In-memory event store: a list of pending event JSON objects and the last event logged, with
 * every access synchronized. Readers and writers take copies through events() and write back whole
 * lists with replace.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/* The stored events waiting for upload, and the last event logged */
class EventDatabase {
    private final List<JSONObject> events = new ArrayList<>();
    private JSONObject last;

    EventReader reader() {
        return new EventReader(this);
    }

    EventWriter writer() {
        return new EventWriter(this);
    }

    synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    synchronized void replace(List<JSONObject> newEvents) {
        // Clears and refills under the lock, so no other synchronized caller ever sees a
        // half-replaced list.
        events.clear();
        events.addAll(newEvents);
    }

    synchronized JSONObject last() {
        return last;
    }

    synchronized void setLast(JSONObject json) {
        last = json;
    }
}
