/*
 * Reads the controller's state once and hands that same Snapshot to every experiment listener,
 * then tells every processed listener that processing finished. All experiment listeners are told
 * before any processed listener, on whichever thread runs the task.
 */
package com.apptimize;

/* Tells the controller's experiment and processed listeners of its current state */
class ManagerTask implements Runnable {
    final NotifyRunnable owner;

    ManagerTask(NotifyRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ExperimentController controller = owner.controller;
        Snapshot state = controller.getState();
        for (ExperimentListener listener : controller.listeners) {
            listener.onChanged(state);
        }
        for (Apptimize.OnExperimentsProcessedListener listener : controller.processedListeners) {
            listener.onExperimentsProcessed();
        }
    }
}
