/*
 * Runs a ResultNotifier for the owner with an ExperimentUpdate that holds no experiment or content
 * values and has -1 as its last argument. It runs synchronously, on the current thread.
 */
package com.apptimize;

import java.util.Collections;

// Tells the listeners that the state changed elsewhere, with no new values.
class RefreshNotifier implements Runnable {
    private final DataSyncManager owner;

    RefreshNotifier(DataSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ExperimentUpdate none = new ExperimentUpdate(Collections.<Long, ValueEntry>emptyMap(),
                Collections.<ValueEntry>emptyList(), -1);
        new ResultNotifier(owner, none).run();
    }
}
