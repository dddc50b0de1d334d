/*
 * Tracks whether the app is in the foreground or background from activity start callbacks and a
 * delayed background timer, and forwards each transition to registered ImageResult listeners.
 * state moves from NOT_STARTED to FOREGROUND on the first started activity, to GOING_TO_BACKGROUND
 * in startBackgroundTimer, and to BACKGROUND only when moveToBackground later runs. State changes
 * happen under the object lock and listener calls after it is released, while foregroundStatus
 * remembers the last report so listeners added through onResult can catch up.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker
        implements ResultCallback, ActivityStateProvider {
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    private static final String[] strings;

    private final AppContext sdkContext;
    private final EventSink eventSink;

    private List<TrackedImageResult> listeners =
            new CopyOnWriteArrayList<TrackedImageResult>(); // thread safe

    /**
     * Held weakly so the tracker does not keep a finished activity alive; while it is empty,
     * notifyListener sends nothing.
     */
    private WeakReference<Activity> currentActivity =
            new WeakReference<Activity>(null);

    /**
     * WeakHashMap-backed, so collected activities drop out without an explicit remove;
     * trackStartedActivity treats an empty set as a first start.
     */
    Set<Activity> startedActivities =
            Collections
                    .newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> resumedActivities =
            Collections
                    .newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private DelayedExecutor backgroundTimer;
    private AppState state;

    // status last reported to the listeners, used to bring newly added
    // listeners up to date
    private ForegroundStatus foregroundStatus = ForegroundStatus.INITIAL;

    public ActivityLifecycleTracker(
            ActivityListener activityListener, AppContext sdkContext,
            EventSink eventSink) {

        this.eventSink = eventSink;
        this.sdkContext = sdkContext;

        backgroundTimer = sdkContext.getScheduler().createDelayedExecutor(new BackgroundTimerTask(this));
        state = AppState.NOT_STARTED;

        if (activityListener != null) {
            // Without an activity listener, the tracker is driven only by direct calls such as
            // trackStartedActivity and startBackgroundTimer.
            activityListener.addCallback(new TrackerLifecycleCallback(this, null));
        }
    }

    @Override
    public void onResult(ImageResult listener) {
        // Notifying before adding gives the listener one catch-up call here and leaves later
        // transitions to the loops over the list.
        notifyListener(listener);
        // Add to listeners for activity tracking
        listeners.add(new TrackedImageResult(eventSink, listener));
    }

    // tells a newly added listener about the status last reported to the others
    private void notifyListener(ImageResult listener) {
        // No current activity means no catch-up call, even for IN_BACKGROUND; INITIAL falls to the
        // default branch and sends nothing.
        Activity current = currentActivity.get();
        if (current == null) {
            return;
        }

        switch (foregroundStatus) {
            case RESUMED_FROM_BACKGROUND:
                listener.onResumedFromBackground(current);
                break;
            case IN_BACKGROUND:
                listener.onMovedToBackground();
                break;
            case STARTED:
                listener.onStarted(current);
                break;
            default:
                break;
        }
    }

    // This is the entry point for the background thread once it is triggered
    // by the DelayedExecutor
    final void moveToBackground() {
        // Only the GOING_TO_BACKGROUND to BACKGROUND step sets updated, so a timer firing after
        // onActivityStarted has restored FOREGROUND notifies no one.
        boolean updated = false;
        synchronized (this) { // make sure to change to consistent state
            if (state == AppState.GOING_TO_BACKGROUND) {
                state = AppState.BACKGROUND;
                updated = true;
            }
        }

        if (updated) {
            foregroundStatus = ForegroundStatus.IN_BACKGROUND;
            for (ImageResult listener : listeners) {
                listener.onMovedToBackground();
            }
        }

    }

    /**
     * Arms the timer only outside GOING_TO_BACKGROUND and BACKGROUND; a repeat call just logs a
     * warning and leaves the pending run alone, and immediately runs the step now instead of
     * postponing it by 600.
     */
    synchronized void startBackgroundTimer(boolean immediately) {
        if (state != AppState.GOING_TO_BACKGROUND &&
                state != AppState.BACKGROUND) {
            state = AppState.GOING_TO_BACKGROUND;
            if (immediately) {
                backgroundTimer.runNow();
            } else {
                backgroundTimer.postpone(600L);
            }
        } else {
            Log2.warn(TAG, strings[0]);
        }
    }

    // This is where the major decision is made on what is
    // really the current state of our app. state is evaluated also above
    // to decide on the notification
    private void onActivityStarted(Activity lifecycleActivity) {
        // Example: from BACKGROUND both flags become true and listeners get
        // onResumedFromBackground; from NOT_STARTED only wasBackground is true and they get
        // onStarted; from GOING_TO_BACKGROUND both stay false and nobody is called.
        boolean wasBackground = false;
        boolean wasPaused = false;

        synchronized (this) { // make sure to change to consistent state
            switch (state){
                case FOREGROUND:
                    Log2.warn(TAG, strings[1]);
                    break;

                case GOING_TO_BACKGROUND:
                    // the background timer has not fired yet, so the listeners
                    // were never told about the background
                    state = AppState.FOREGROUND;
                    break;

                case BACKGROUND:
                    wasPaused = true;
                    wasBackground = true;
                    state = AppState.FOREGROUND;
                    break;

                case NOT_STARTED:
                    wasBackground = true;
                    state = AppState.FOREGROUND;
                    break;

                default:
                    break;
            }
        }

        if (wasBackground) {

            // Status and current activity are set before notifying, so listeners added later
            // receive the same call through notifyListener.
            foregroundStatus = wasPaused
                    ? ForegroundStatus.RESUMED_FROM_BACKGROUND
                    : ForegroundStatus.STARTED;

            // set as current
            currentActivity = new WeakReference<Activity>(lifecycleActivity);
            for (ImageResult listener : listeners) {
                if (wasPaused) {
                    listener.onResumedFromBackground(lifecycleActivity);
                } else {
                    listener.onStarted(lifecycleActivity);
                }
            }
        }

    }

    /**
     * Returns true as soon as any frame on the current thread's stack matches both a stored class
     * name and a stored method name, false otherwise.
     */
    final boolean wasCalledFromStackTrace() {
        StackTraceElement[] stackTraceElements =
                Thread.currentThread().getStackTrace();
        for (StackTraceElement e : stackTraceElements) {
            if (e.getClassName().equals(strings[3]) &&
                    e.getMethodName().equals(strings[2])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The emptiness check and the add share one lock, so of two concurrent first starts only one
     * runs onActivityStarted; re-adding an already tracked activity leaves isFirst false.
     */
    final void trackStartedActivity(Activity activity) {
        boolean isFirst = false;
        synchronized (this) {
            isFirst = startedActivities.isEmpty();
            startedActivities.add(activity);
        }
        if (isFirst) {
            onActivityStarted(activity);
        }
    }

    /**
     * Synchronized because the WeakHashMap behind the set has no locking of its own.
     */
    final synchronized void trackResumedActivity(Activity activity) {
        resumedActivities.add(activity);
    }

    synchronized void untrackResumedActivity(Activity activity) {
        resumedActivities.remove(activity);
    }

    /**
     * XORs each character with one of five keys picked by index modulo 5 and interns the result,
     * so equal strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 89;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
    }
}
