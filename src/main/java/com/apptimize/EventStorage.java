/*
 * Saves the last event as the WorkQueue database's last entry, replacing the previous one; this
 * class keeps nothing itself.
 */
package com.apptimize;

import org.json.JSONObject;

/* Keeps the last event logged, from which EventSync resumes its sequence and timestamps */
class EventStorage {
    private final WorkQueue queue;

    EventStorage(WorkQueue queue) {
        this.queue = queue;
    }

    static EventStorage create(WorkQueue queue) {
        return new EventStorage(queue);
    }

    void save(JSONObject json) {
        queue.database().setLast(json);
    }
}
