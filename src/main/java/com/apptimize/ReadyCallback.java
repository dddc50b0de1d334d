/*
 * Lifecycle callbacks that turn starting or resuming an activity into setVisible(true) and moving
 * to the background into setVisible(false).
 */
package com.apptimize;

import android.app.Activity;

// Keeps EventReporter told whether the app is in the foreground (arms or cancels the idle time-out).
class ReadyCallback implements ImageResult {
    final EventReporter reporter;

    ReadyCallback(EventReporter reporter, Object unused) {
        this.reporter = reporter;
    }

    @Override
    public void onStarted(Activity activity) {
        reporter.setVisible(true);
    }

    @Override
    public void onResumedFromBackground(Activity activity) {
        reporter.setVisible(true);
    }

    @Override
    public void onMovedToBackground() {
        reporter.setVisible(false);
    }
}
