/*
 * create returns a new EventBuilder on every call, never a shared one.
 */
package com.apptimize;

/* Starts a state event: the results version and the enrolled ids */
class DiscardFactory {
    static EventBuilder create() {
        return new EventBuilder(6);
    }
}
