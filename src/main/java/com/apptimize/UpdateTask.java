/*
 * Runnable that applies a state update to the experiment controller, passing the attributes-update
 * flag, and then runs the completion callback.
 */
package com.apptimize;

class UpdateTask implements Runnable {
  final boolean needAttributesUpdateEntry;
  final StateUpdate results;
  final Runnable completionCallback;
  final ExperimentController controller;

  UpdateTask(ExperimentController controller, boolean needAttributesUpdateEntry, StateUpdate results, Runnable completionCallback) {
    this.controller = controller;
    this.needAttributesUpdateEntry = needAttributesUpdateEntry;
    this.results = results;
    this.completionCallback = completionCallback;
  }

  @Override public void run() {
    // The callback runs only after applyState returns; if applyState throws, the callback is
    // skipped.
    controller.applyState(needAttributesUpdateEntry, results);
    completionCallback.run();
  }
}
