/*
 * Abstracts the time source so callers can supply their own clock.
 */
package com.apptimize;

/* The current time in milliseconds */
interface Clock {
    long now();
}
