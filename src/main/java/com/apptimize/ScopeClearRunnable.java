/*
 * Keeps the ExperimentController passed to its constructor; its run() touches no state, so
 * repeated runs have no effect.
 */
package com.apptimize;

/* Runs when the refresh after a scope was cleared is done; updateExperiments has told the listeners */
class ScopeClearRunnable implements Runnable {
    final ExperimentController controller;

    ScopeClearRunnable(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
    }
}
