/*
 * Two choices, made each time an event is submitted.
 */
package com.apptimize;

/* Whether EventSync moves an event to the store at once or leaves it in the pending buffer */
enum SubmitMode {
    IMMEDIATE,
    DEFERRED
}
