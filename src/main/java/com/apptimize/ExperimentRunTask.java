package com.apptimize;

/* Tells the app's run listener that an experiment ran */
class ExperimentRunTask implements Runnable {
    final ExperimentController controller;
    final ResolvedValue value;
    final boolean isNew;

    ExperimentRunTask(ExperimentController controller, ResolvedValue value, boolean isNew) {
        this.controller = controller;
        this.value = value;
        this.isNew = isNew;
    }

    @Override
    public void run() {
        controller.dispatchRun(value, isNew);
    }
}
