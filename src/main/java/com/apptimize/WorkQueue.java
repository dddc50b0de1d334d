/*
 * Reads the stored string straight from SharedPreferences and commits writes on the worker's
 * thread. flush queues a latch countdown behind earlier writes and blocks until it runs, which
 * relies on the worker running tasks in order. database creates one EventDatabase lazily, under
 * the lock.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.concurrent.CountDownLatch;

/* A serial queue that persists one JSON text (the controller's state) and holds the event database */
class WorkQueue {
    private final SharedPreferences preferences;
    private final String key;
    private final TaskExecutor worker;
    private EventDatabase database;

    WorkQueue(SharedPreferences preferences, String key, TaskExecutor worker) {
        this.preferences = preferences;
        this.key = key;
        this.worker = worker;
    }

    String read() {
        // Returns null when nothing has been written; reads are not queued, so a write still
        // pending on the worker is not seen yet.
        return preferences.getString(key, null);
    }

    void write(String text) {
        worker.execute(() -> preferences.edit().putString(key, text).commit());
    }

    synchronized EventDatabase database() {
        if (database == null) {
            database = new EventDatabase();
        }
        return database;
    }

    // Waits until the writes queued so far are done.
    void flush() {
        CountDownLatch done = new CountDownLatch(1);
        worker.execute(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the caller see the interruption; flush then
            // returns before the writes are confirmed.
            Thread.currentThread().interrupt();
        }
    }
}
