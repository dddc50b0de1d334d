/*
 * Captures the owner and the update at construction; run() delegates at once, on the same thread,
 * to a new NotifyListenersRunnable built from this object.
 */
package com.apptimize;

/* Posted by the DataSyncManager to tell its listeners of a new update */
class ResultNotifier implements Runnable {
    final DataSyncManager owner;
    final ExperimentUpdate update;

    ResultNotifier(DataSyncManager owner, ExperimentUpdate update) {
        this.owner = owner;
        this.update = update;
    }

    @Override
    public void run() {
        new NotifyListenersRunnable(this).run();
    }
}
