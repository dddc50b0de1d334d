/*
 * Maps Activity lifecycle calls onto ActivityLifecycleTracker. A resume also counts as a start,
 * and a pause removes the Activity from both tracked sets.
 */
package com.apptimize;

import android.app.Activity;

// Feeds the tracker: a pause that leaves no Activity shown starts the background timer,
// a start or resume before it fires keeps the app in the foreground.
class TrackerLifecycleCallback extends LifecycleCallback {
    final ActivityLifecycleTracker tracker;

    TrackerLifecycleCallback(ActivityLifecycleTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.trackStartedActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Tracking the start again on resume covers an Activity that is resumed without its start
        // having been seen.
        tracker.trackStartedActivity(activity);
        tracker.trackResumedActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.untrackResumedActivity(activity);
        boolean last;
        // The removal and the emptiness test happen under the tracker's lock, so a start on
        // another thread cannot slip in between them.
        synchronized (tracker) {
            tracker.startedActivities.remove(activity);
            last = tracker.startedActivities.isEmpty();
        }
        // The timer starts after the lock is released, and only when this pause emptied the set of
        // started activities.
        if (last) {
            tracker.startBackgroundTimer(false);
        }
    }
}
