package com.apptimize;

import android.app.Activity;

// Posted to an Activity's UI thread: runs the host's tasks if that Activity is still the current one.
class ExpectedActivityCheck implements Runnable {
    final ActivityHost this$0;
    final Activity val$expectedActivity;

    ExpectedActivityCheck(ActivityHost host, Activity expectedActivity) {
        this.this$0 = host;
        this.val$expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        BuildFlags.run(ActivityHost.TAG, new RelayActivityRunnable(this));
    }
}
