package com.apptimize;

/* Lets the HookRegistry report work it starts (+1) and finishes (-1) to the controller */
class HookCallback {
    final ExperimentController controller;

    HookCallback(ExperimentController controller) {
        this.controller = controller;
    }

    void onPendingChanged(int delta) {
        controller.adjustPending(delta);
    }
}
