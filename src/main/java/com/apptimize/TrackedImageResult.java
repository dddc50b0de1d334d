/*
 * Wraps another ImageResult and forwards each of the three callbacks only while enabled() holds. A
 * null sink counts as enabled, so in that case every callback is forwarded.
 */
package com.apptimize;

import android.app.Activity;

// A tracker listener that is told of foreground changes only while the sink is enabled.
class TrackedImageResult implements ImageResult {
    final EventSink eventSink;
    final ImageResult listener;

    TrackedImageResult(EventSink eventSink, ImageResult listener) {
        this.eventSink = eventSink;
        this.listener = listener;
    }

    private boolean enabled() {
        // Checked on every call rather than once, so disabling the sink stops forwarding right
        // away.
        return eventSink == null || eventSink.isEnabled();
    }

    @Override
    public void onStarted(Activity activity) {
        if (enabled()) {
            listener.onStarted(activity);
        }
    }

    @Override
    public void onResumedFromBackground(Activity activity) {
        if (enabled()) {
            listener.onResumedFromBackground(activity);
        }
    }

    @Override
    public void onMovedToBackground() {
        if (enabled()) {
            listener.onMovedToBackground();
        }
    }
}
