package com.apptimize;

class UpdateTask implements Runnable {
  final boolean needAttributesUpdateEntry;
  final Results results;
  final Runnable completionCallback;
  final ExperimentController controller;

  UpdateTask(ExperimentController controller, boolean needAttributesUpdateEntry, Results results, Runnable completionCallback) {
    this.controller = controller;
    this.needAttributesUpdateEntry = needAttributesUpdateEntry;
    this.results = results;
    this.completionCallback = completionCallback;
  }

  @Override public void run() {
    ExperimentController.access$400(controller, needAttributesUpdateEntry, results);
    completionCallback.run();
  }
}
