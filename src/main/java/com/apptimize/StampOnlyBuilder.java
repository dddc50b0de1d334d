/*
 * A concrete builder for stamp-only events that returns itself from self(), so the setters it
 * inherits and chains keep the StampOnlyBuilder type.
 */
package com.apptimize;

class StampOnlyBuilder extends StampOnlyEvent<StampOnlyBuilder> {
    private StampOnlyBuilder() {}

    @Override
    protected StampOnlyBuilder self() {
        return this;
    }

    // Package-level entry to the private constructor.
    StampOnlyBuilder(UnusedHolder owner) {
        this();
    }
}
