/*
 * Hands a ManagerTask built around this task to BuildFlags.run under ExperimentController's log
 * tag.
 */
package com.apptimize;

class NotifyRunnable implements Runnable {
    final ExperimentController controller;

    NotifyRunnable(final ExperimentController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        BuildFlags.run(ExperimentController.logTag, new ManagerTask(this));
    }
}
