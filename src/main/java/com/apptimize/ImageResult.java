package com.apptimize;

import android.app.Activity;

// Told by ActivityLifecycleTracker when the app comes to the foreground or goes to the background.
public interface ImageResult {
    void onStarted(Activity activity);

    void onResumedFromBackground(Activity activity);

    void onMovedToBackground();
}
