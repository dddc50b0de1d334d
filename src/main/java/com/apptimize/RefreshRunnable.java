/*
 * Only carries the ExperimentController it was built with; run() reads and changes no state.
 */
package com.apptimize;

/* Runs when a refresh of the experiment state is done; updateExperiments has told the listeners */
class RefreshRunnable implements Runnable {
    final ExperimentController controller;

    RefreshRunnable(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
    }
}
