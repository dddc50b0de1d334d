/*
 * Each call returns a new EventBuilder.
 */
package com.apptimize;

/* Starts an attributes record: name and attributes */
class RecordEventFactory {
    static EventBuilder create() {
        return new EventBuilder(2);
    }
}
