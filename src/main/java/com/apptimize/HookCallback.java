package com.apptimize;

/* The controller's handle that it gives its HookRegistry */
class HookCallback {
    final ExperimentController controller;

    HookCallback(ExperimentController controller) {
        this.controller = controller;
    }
}
