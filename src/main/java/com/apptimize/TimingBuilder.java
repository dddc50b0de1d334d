/*
 * Supplies only self, returning this, so ClockJumpEvent's chained setters return a TimingBuilder.
 */
package com.apptimize;

/* Builds the record of a clock that moved back: the previous and the new timestamp */
class TimingBuilder extends ClockJumpEvent<TimingBuilder> {
    @Override
    protected TimingBuilder self() {
        return this;
    }
}
