/*
 * Collects metric changes under the object's lock and hands them out as StateUpdate copies. After
 * an upload, clear subtracts exactly what that snapshot held, so changes made in the meantime
 * survive. Each recording call moves lastChange, which becomes the snapshot's time. After shutdown
 * the recording calls do nothing, but apply still replaces the stored updates.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/* The metrics recorded since the last upload: set values, counters and enrollment counts */
public class Metrics {
    private final Map<String, Double> values = new HashMap<>();
    private final Map<String, Double> counters = new HashMap<>();
    private final Map<Long, Long> enrollments = new HashMap<>();
    private Map<Long, ValueEntry> experimentUpdates = new HashMap<>();
    private Collection<ValueEntry> contentUpdates = new ArrayList<>();
    private long lastChange;
    private long lastUpdate;
    private boolean shutdown;

    synchronized void increment(String name, double value) {
        if (name == null) {
            throw new NullPointerException();
        }
        if (shutdown) {
            return;
        }
        Double current = counters.get(name);
        // Counters start at zero and add up, so increment("x", 2) called twice leaves 4.0.
        counters.put(name, (current != null ? current : 0.0) + value);
        changed();
    }

    synchronized void setValue(String name, double value) {
        if (name == null) {
            throw new NullPointerException();
        }
        if (shutdown) {
            return;
        }
        values.put(name, value);
        changed();
    }

    synchronized void recordEnrollment(long id) {
        if (shutdown) {
            return;
        }
        Long current = enrollments.get(id);
        enrollments.put(id, (current != null ? current : 0L) + 1L);
        changed();
    }

    /* Keeps the updates the last evaluation produced */
    synchronized void apply(Map<Long, ValueEntry> experimentUpdates, Collection<ValueEntry> contentUpdates) {
        // Both collections are copied here, and clear leaves them alone, so they stay until the
        // next apply. apply does not move lastChange.
        this.experimentUpdates = new HashMap<>(experimentUpdates);
        this.contentUpdates = new ArrayList<>(contentUpdates);
    }

    synchronized StateUpdate snapshot() {
        // Every collection is copied so the caller can read and upload the snapshot after the lock
        // is released.
        return new StateUpdate(lastChange, new HashMap<>(values), new HashMap<>(counters), new HashMap<>(enrollments),
                new HashMap<>(experimentUpdates), new ArrayList<>(contentUpdates));
    }

    /* Time of the latest snapshot whose metrics were uploaded */
    synchronized long getLastUpdate() {
        return lastUpdate;
    }

    /* Removes what the given (uploaded) snapshot held; changes made since stay */
    synchronized void clear(StateUpdate sent) {
        for (Map.Entry<String, Double> entry : sent.getCounters().entrySet()) {
            Double left = counters.get(entry.getKey());
            if (left != null) {
                // Only the sent amount is taken off: a counter of 5 with 3 sent leaves 2. A
                // counter no longer present is skipped.
                left = left - entry.getValue();
                if (left == 0.0) {
                    counters.remove(entry.getKey());
                } else {
                    counters.put(entry.getKey(), left);
                }
            }
        }
        for (Map.Entry<String, Double> entry : sent.getValues().entrySet()) {
            // A value is dropped only if it still equals what was sent. A value set to something
            // else after the snapshot stays for the next upload.
            if (entry.getValue().equals(values.get(entry.getKey()))) {
                values.remove(entry.getKey());
            }
        }
        for (Iterator<Map.Entry<Long, Long>> it = enrollments.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Long, Long> entry = it.next();
            Long sentCount = sent.getEnrollments().get(entry.getKey());
            if (sentCount != null) {
                // Counts recorded after the snapshot survive: 4 now with 3 sent leaves 1, while 3
                // now with 3 sent removes the entry.
                if (entry.getValue() <= sentCount) {
                    it.remove();
                } else {
                    entry.setValue(entry.getValue() - sentCount);
                }
            }
        }
        // max keeps lastUpdate from moving back when an older snapshot is cleared after a newer
        // one.
        lastUpdate = Math.max(lastUpdate, sent.getTime());
    }

    synchronized void shutdown() {
        shutdown = true;
    }

    private void changed() {
        // Rises by at least 1 on each change, even if the clock stalls or steps back: with a last
        // value of 1000 and a clock reading of 1000, the result is 1001.
        lastChange = Math.max(System.currentTimeMillis(), lastChange + 1);
    }
}
