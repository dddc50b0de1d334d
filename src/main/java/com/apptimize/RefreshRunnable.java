package com.apptimize;

/* Runs when the start's refresh of the experiment state is done */
class RefreshRunnable implements Runnable {
    final ExperimentController controller;

    RefreshRunnable(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.notifyChanged();
    }
}
