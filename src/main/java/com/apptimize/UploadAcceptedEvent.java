/*
 * A builder for accepted-upload records. The with methods set the server time and the first and
 * last sequence and return self for chaining. build wraps the builder in an UploadAcceptedState,
 * and the static readers let that state read the private fields.
 */
package com.apptimize;

public abstract class UploadAcceptedEvent<T extends UploadAcceptedEvent<T>> extends TimedEvent<T, UploadAcceptedState> {
    /**
     * All three values are 0 when never set.
     */
    private long serverTime, firstSequence, lastSequence;

    public T withServerTime(long serverTime) {
        this.serverTime = serverTime;
        return self();
    }

    public T withFirstSequence(long firstSequence) {
        this.firstSequence = firstSequence;
        return self();
    }

    public T withLastSequence(long lastSequence) {
        this.lastSequence = lastSequence;
        return self();
    }

    @Override
    public UploadAcceptedState build() {
        return new UploadAcceptedState(this);
    }

    /**
     * These are static package accessors because the fields are private, and the raw parameter
     * type accepts any builder subclass.
     */
    static long serverTimeOf(UploadAcceptedEvent builder) {
        return builder.serverTime;
    }

    static long firstSequenceOf(UploadAcceptedEvent builder) {
        return builder.firstSequence;
    }

    static long lastSequenceOf(UploadAcceptedEvent builder) {
        return builder.lastSequence;
    }
}
