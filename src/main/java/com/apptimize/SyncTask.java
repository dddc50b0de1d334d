/*
 * Runs two controller pushes in a fixed order, the enrolled ids first and the participant second,
 * and keeps no state of its own.
 */
package com.apptimize;

/* Saves the enrolled ids and the user id into the stored experiment state */
class SyncTask implements Runnable {
    final ExperimentController controller;

    SyncTask(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.pushEnrolledIds();
        controller.pushParticipant();
    }
}
