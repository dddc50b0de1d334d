package com.apptimize;

/* Starts a clock-jump record */
class ClockJumpFactory {
    static ClockJumpBuilder create() {
        return new ClockJumpBuilder();
    }
}
