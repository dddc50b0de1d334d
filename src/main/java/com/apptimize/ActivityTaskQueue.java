/*
 * Tracks attached Activities and queues ActivityTasks. Tasks are handed out only to the most
 * recently attached Activity. An attach that finds tasks waiting asks the host's relay to forward
 * them.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;

// The attached Activities (last attached is current) and the tasks waiting for one.
class ActivityTaskQueue {
    private final ActivityHost host;
    private final LinkedList<Activity> activities = new LinkedList<Activity>();
    private final LinkedList<ActivityTask> tasks = new LinkedList<ActivityTask>();

    ActivityTaskQueue(ActivityHost host) {
        this.host = host;
    }

    void onAttach(Activity activity) {
        boolean pending;
        synchronized (this) {
            // Removing first keeps each Activity listed once and moves a re-attached one to the
            // end, making it current.
            activities.remove(activity);
            activities.addLast(activity);
            pending = !tasks.isEmpty();
        }
        if (pending) {
            // Called outside the lock, so the queue is not held while the relay runs.
            host.relay().forward();
        }
    }

    synchronized void onDetach(Activity activity) {
        activities.remove(activity);
    }

    synchronized Activity getActivity() {
        return activities.isEmpty() ? null : activities.getLast();
    }

    synchronized void add(ActivityTask task) {
        tasks.addLast(task);
    }

    synchronized ActivityTask next(Activity activity) {
        // Only the current Activity gets tasks; after attaching A, attaching B and detaching B, A
        // is current again, and poll gives null once the queue is empty.
        if (activity != getActivity()) {
            return null;
        }
        return tasks.poll();
    }
}
