/*
 * A Runnable that defers to RelayActivityRunnable, which does the Activity check.
 */
package com.apptimize;

import android.app.Activity;

// Posted to an Activity's UI thread: runs the host's tasks if that Activity is still the current one.
class ExpectedActivityCheck implements Runnable {
    final ActivityHost host;
    final Activity expectedActivity;

    ExpectedActivityCheck(ActivityHost host, Activity expectedActivity) {
        this.host = host;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        // RelayActivityRunnable reads host and expectedActivity from this object, and
        // BuildFlags.run runs it under the host's log tag.
        BuildFlags.run(ActivityHost.TAG, new RelayActivityRunnable(this));
    }
}
