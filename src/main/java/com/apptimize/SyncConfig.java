/*
 * Implementations return the next event id for the given IdSource.
 */
package com.apptimize;

/* Gives the id EventSync stamps on each event */
interface SyncConfig {
    String nextId(IdSource source);
}
