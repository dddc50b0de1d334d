/*
 * Each call returns a new EventBuilder made with the constant 3.
 */
package com.apptimize;

/* Starts an enrollment event for the given id */
class TimerFactory {
    static EventBuilder create() {
        return new EventBuilder(3);
    }
}
