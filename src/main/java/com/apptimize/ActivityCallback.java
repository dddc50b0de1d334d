/*
 * Adapts a Runnable to the ActivityTask interface: onActivity ignores the activity it receives and
 * just runs the stored task.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallback implements ActivityTask {
    final Runnable task;
    final ActivityHost host;

    ActivityCallback(ActivityHost activityHost, Runnable runnable) {
        this.host = activityHost;
        this.task = runnable;
    }

    @Override
    public void onActivity(Activity activity) {
        this.task.run();
    }
}
