/*
 * Self-typed builder for a ClockJumpState. withPrevious and withCurrent store the two timestamps
 * and return self() for chaining, and build hands the builder to ClockJumpState, which reads the
 * timestamps through the static accessors.
 */
package com.apptimize;

public abstract class ClockJumpEvent<T extends ClockJumpEvent<T>> extends TimedEvent<T, ClockJumpState> {
    private long previous;
    private long current;

    public T withPrevious(long previous) {
        this.previous = previous;
        return self();
    }

    public T withCurrent(long current) {
        this.current = current;
        return self();
    }

    @Override
    public ClockJumpState build() {
        return new ClockJumpState(this);
    }

    static long previousOf(ClockJumpEvent builder) {
        return builder.previous;
    }

    static long currentOf(ClockJumpEvent builder) {
        return builder.current;
    }
}
