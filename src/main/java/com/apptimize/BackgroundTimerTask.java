/*
 * A Runnable that, when run, moves the given tracker to the background.
 */
package com.apptimize;

class BackgroundTimerTask implements Runnable {
    final ActivityLifecycleTracker tracker;

    BackgroundTimerTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.moveToBackground();
    }
}
