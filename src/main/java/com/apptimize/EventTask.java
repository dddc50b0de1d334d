package com.apptimize;

/* Applies an experiment request set on the dispatcher */
class EventTask implements Runnable {
    final ExperimentController controller;
    final ExperimentRequestSet state;
    final String track;
    final String hash;
    final boolean force;

    EventTask(ExperimentController controller, ExperimentRequestSet state, String track, String hash, boolean force) {
        this.controller = controller;
        this.state = state;
        this.track = track;
        this.hash = hash;
        this.force = force;
    }

    @Override
    public void run() {
        controller.apply(state, track, hash, force);
    }
}
