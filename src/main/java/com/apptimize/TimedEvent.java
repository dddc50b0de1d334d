/*
 * Subclasses return themselves from self, so chained setters keep their own type, and build makes
 * the record; state simply calls build. The stamp fields are package-visible and are set one at a
 * time, and SyncState copies them when a record is built.
 */
package com.apptimize;

/* Base of the self-typed event builders: the stamp EventSync gives every event, and the built record */
public abstract class TimedEvent<B extends TimedEvent<B, S>, S extends SyncState> {
    long wallTime;
    long timestamp;
    long elapsed;
    long bootOffset;
    long sequence;
    /**
     * id stays null until setId is called, and the numeric fields stay 0 until they are set.
     */
    String id;

    protected abstract B self();

    public abstract S build();

    S state() {
        return build();
    }

    long wallTime() {
        return wallTime;
    }

    long elapsed() {
        return elapsed;
    }

    void setWallTime(long wallTime) {
        this.wallTime = wallTime;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    void setBootOffset(long bootOffset) {
        this.bootOffset = bootOffset;
    }

    void setId(String id) {
        this.id = id;
    }

    void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
