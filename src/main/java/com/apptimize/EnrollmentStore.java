/*
 * Keeps, per variant id, the time it was first seen in a snapshot and whether it has run. Every
 * method synchronizes on the store, so snapshot updates and run marks from different threads don't
 * interleave.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/* When the user was first enrolled in each variant, and which variants have run */
public class EnrollmentStore {
    private final Map<Long, Long> enrollmentTimes = new HashMap<>();
    private final Set<Long> participating = new HashSet<>();

    /* Records the enrollment time of the variants of the new snapshot */
    synchronized void update(Snapshot snapshot) {
        long now = System.currentTimeMillis();
        // Only Long ids are recorded, and an id already present keeps its first time, so a later
        // snapshot never moves an enrollment forward.
        for (Object id : snapshot.getIds().values()) {
            if (id instanceof Long && !enrollmentTimes.containsKey(id)) {
                enrollmentTimes.put((Long) id, now);
            }
        }
    }

    /* Marks the variant as run; true if this is its first run */
    synchronized boolean markRun(Long id) {
        return participating.add(id);
    }

    synchronized Map<Long, Long> getEnrollmentTimes() {
        // Returns a copy, so callers can iterate it while update keeps writing.
        return new HashMap<>(enrollmentTimes);
    }

    synchronized boolean isParticipating(Long id) {
        return participating.contains(id);
    }
}
