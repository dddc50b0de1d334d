package com.apptimize;

import android.app.Activity;

/* Ready while the app is in the foreground, as the start's ActivityLifecycleTracker tells it; each return to the
   foreground syncs the config once the start has made the session manager */
class LifecycleState implements ImageResult {
    private volatile boolean ready;

    boolean isReady() {
        return ready;
    }

    void attach(AppContext context) {
        context.setState(this);
    }

    @Override
    public void onStarted(Activity activity) {
        onResumedFromBackground(activity);
    }

    @Override
    public void onResumedFromBackground(Activity activity) {
        ready = true;
        Apptimize.onLifecycleReady();
    }

    @Override
    public void onMovedToBackground() {
        ready = false;
    }
}
