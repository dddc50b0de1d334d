/*
 * Of the three lifecycle callbacks, only onMovedToBackground has an effect: it calls flush on the
 * controller's eventSender, while onStarted and onResumedFromBackground change nothing.
 */
package com.apptimize;

import android.app.Activity;

/* Uploads the pending events when the app goes to the background */
class ResultHandler implements ImageResult {
    final ExperimentController controller;

    ResultHandler(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onResumedFromBackground(Activity activity) {
    }

    @Override
    public void onMovedToBackground() {
        controller.eventSender.flush();
    }
}
