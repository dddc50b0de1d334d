/*
 * Every call returns a new, empty BackoffBuilder; none is shared.
 */
package com.apptimize;

/* Starts an upload-accepted record */
class BackoffFactory {
    static BackoffBuilder create() {
        return new BackoffBuilder();
    }
}
