/*
 * Each call returns a new TimingBuilder that is not shared.
 */
package com.apptimize;

/* Starts a clock-jump record */
class TimingFactory {
    static TimingBuilder create() {
        return new TimingBuilder();
    }
}
