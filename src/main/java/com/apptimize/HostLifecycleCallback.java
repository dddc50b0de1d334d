package com.apptimize;

import android.app.Activity;

// Attaches the resumed Activity to the ActivityHost, so that its queued tasks run on that Activity.
class HostLifecycleCallback extends LifecycleCallback {
    final ActivityHost host;

    HostLifecycleCallback(ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        host.attach(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        host.detach(activity);
    }
}
