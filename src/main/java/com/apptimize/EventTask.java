/*
 * Carries the arguments of ExperimentController.apply so that the call can be queued and made
 * later on the dispatcher's thread. The request set, track, hash and force flag are passed through
 * unchanged.
 */
package com.apptimize;

/* Applies an experiment request set on the dispatcher */
class EventTask implements Runnable {
    final ExperimentController controller;
    final ExperimentRequestSet requestSet;
    final String track;
    final String hash;
    final boolean force;

    EventTask(ExperimentController controller, ExperimentRequestSet requestSet, String track, String hash, boolean force) {
        this.controller = controller;
        this.requestSet = requestSet;
        this.track = track;
        this.hash = hash;
        this.force = force;
    }

    @Override
    public void run() {
        controller.apply(requestSet, track, hash, force);
    }
}
