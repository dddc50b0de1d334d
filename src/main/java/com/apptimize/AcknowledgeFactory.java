/*
 * Every call returns a new EventBuilder, built with 7; none is shared.
 */
package com.apptimize;

/* Starts an enrollments event: the enrolled ids and their source */
class AcknowledgeFactory {
    static EventBuilder create() {
        return new EventBuilder(7);
    }
}
