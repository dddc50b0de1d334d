/*
 * Forwards every update to updateExperiments with false as the first argument; the current
 * CacheItem is not passed on.
 */
package com.apptimize;

/* Hands each evaluated experiment update from the DataSyncManager to the controller */
class SyncCallback implements ResultListener {
    final ExperimentController controller;

    SyncCallback(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void onResultsUpdated(CacheItem current, ExperimentUpdate update) {
        controller.updateExperiments(false, update);
    }
}
