/*
 * Callers pass the current CacheItem and the ExperimentUpdate together in one call.
 */
package com.apptimize;

/* Told by the DataSyncManager of each evaluated experiment update */
public interface ResultListener {
    void onResultsUpdated(CacheItem current, ExperimentUpdate update);
}
