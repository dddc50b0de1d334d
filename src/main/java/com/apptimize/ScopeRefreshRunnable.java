/*
 * Holds the ExperimentController it was constructed with; run() reads and writes nothing, so
 * running it again has no effect.
 */
package com.apptimize;

/* Runs when the refresh after attributes were set is done; updateExperiments has told the listeners */
class ScopeRefreshRunnable implements Runnable {
    final ExperimentController controller;

    ScopeRefreshRunnable(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
    }
}
