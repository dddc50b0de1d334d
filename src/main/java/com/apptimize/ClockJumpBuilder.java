package com.apptimize;

/* Builds the record of a clock that moved back: the previous and the new timestamp */
class ClockJumpBuilder extends ClockJumpEvent<ClockJumpBuilder> {
    @Override
    protected ClockJumpBuilder self() {
        return this;
    }
}
