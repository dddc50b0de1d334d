/*
 * Each call returns a new EventBuilder; no builder is shared between callers.
 */
package com.apptimize;

/* Starts a snapshot marker event */
class SnapshotFactory {
    static EventBuilder create() {
        return new EventBuilder(5);
    }
}
