/*
 * Keeps every LifecycleCallback it is given and also registers it with the Application, so the
 * platform reports later lifecycle events. onActivity can then replay the current state to the
 * same callbacks.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Registers lifecycle callbacks on the Application; onActivity tells them of an Activity already shown.
public class ApplicationActivityListener implements ActivityListener {
    private final Application application;
    /**
     * Copy-on-write, so onActivity can iterate while another thread adds a callback.
     */
    private final List<LifecycleCallback> callbacks = new CopyOnWriteArrayList<LifecycleCallback>();

    public ApplicationActivityListener(Application application) {
        this.application = application;
    }

    @Override
    public void addCallback(LifecycleCallback callback) {
        // Stored as well as registered, because onActivity can only replay to callbacks it keeps.
        callbacks.add(callback);
        application.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onActivity(Activity activity) {
        for (LifecycleCallback callback : callbacks) {
            // Started then resumed, in that order, to each callback in turn.
            callback.onActivityStarted(activity);
            callback.onActivityResumed(activity);
        }
    }
}
