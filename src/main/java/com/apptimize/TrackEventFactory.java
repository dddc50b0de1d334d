/*
 * Each call returns a new EventBuilder made with the constant 1.
 */
package com.apptimize;

/* Starts a tracked event: name, type and attributes */
class TrackEventFactory {
    static EventBuilder create() {
        return new EventBuilder(1);
    }
}
