/*
 * Carries three metric maps alongside the experiment and content updates and the snapshot time,
 * all three of which go to the ExperimentUpdate base.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/* A snapshot of the Metrics: the named metrics to upload, with the evaluated updates they carry into the next evaluation */
public class StateUpdate extends ExperimentUpdate {
    private final Map<String, Double> values;
    private final Map<String, Double> counters;
    private final Map<Long, Long> enrollments;

    /**
     * The maps are stored as given, not copied, so later changes by the caller show through the
     * getters.
     */
    StateUpdate(long time, Map<String, Double> values, Map<String, Double> counters, Map<Long, Long> enrollments,
                Map<Long, ValueEntry> experimentUpdates, List<ValueEntry> contentUpdates) {
        super(experimentUpdates, contentUpdates, time);
        this.values = values;
        this.counters = counters;
        this.enrollments = enrollments;
    }

    Map<String, Double> getValues() {
        return values;
    }

    Map<String, Double> getCounters() {
        return counters;
    }

    Map<Long, Long> getEnrollments() {
        return enrollments;
    }
}
