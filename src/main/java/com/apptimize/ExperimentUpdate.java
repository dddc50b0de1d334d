package com.apptimize;

import java.util.Collection;
import java.util.Map;

// The values an applied config hands out by variant id, and the ones it no longer does.
public class ExperimentUpdate {
    private final Map<Long, ValueEntry> experimentUpdates;
    private final Collection<ValueEntry> contentUpdates;
    private final long time;

    public ExperimentUpdate(Map<Long, ValueEntry> experimentUpdates, Collection<ValueEntry> contentUpdates, long time) {
        this.experimentUpdates = experimentUpdates;
        this.contentUpdates = contentUpdates;
        this.time = time;
    }

    public Map<Long, ValueEntry> getExperimentUpdates() {
        return experimentUpdates;
    }

    public Collection<ValueEntry> getContentUpdates() {
        return contentUpdates;
    }

    public long getTime() {
        return time;
    }
}
