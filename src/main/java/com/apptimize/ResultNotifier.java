package com.apptimize;

/* Posted by the DataSyncManager to tell its listeners of a new update */
class ResultNotifier implements Runnable {
    final DataSyncManager owner;
    final ExperimentUpdate newResultsV3;

    ResultNotifier(DataSyncManager owner, ExperimentUpdate newResultsV3) {
        this.owner = owner;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        new NotifyListenersRunnable(this).run();
    }
}
