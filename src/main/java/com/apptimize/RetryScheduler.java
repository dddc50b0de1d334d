/*
 * The Handler is bound to the main looper at construction, so the task runs on the main thread
 * whichever thread calls scheduleRetry; removing before posting leaves at most one pending copy.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// Runs a task again on the main thread after a delay; a newer retry replaces a pending one.
class RetryScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    RetryScheduler(Runnable task) {
        this.task = task;
    }

    void scheduleRetry(long delayMillis) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }
}
