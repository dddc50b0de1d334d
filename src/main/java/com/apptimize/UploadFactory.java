/*
 * Returns a new EventBuilder, built with the fixed argument 8.
 */
package com.apptimize;

/* Starts a views event */
class UploadFactory {
    static EventBuilder create() {
        return new EventBuilder(8);
    }
}
