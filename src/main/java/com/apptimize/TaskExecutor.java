/*
 * execute queues a task and starts a drain on the executor only when no drain is running, and run
 * keeps taking tasks until the queue is empty. The running flag, guarded by this object's lock,
 * keeps at most one drain active, so tasks run in the order they were queued.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

// Runs the given tasks one at a time, in order, on the shared executor.
public class TaskExecutor implements Runnable {
    private static final String TAG = TaskExecutor.class.getSimpleName();

    private final ExecutorService executor;
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private boolean running;

    public TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public synchronized void execute(Runnable task) {
        tasks.addLast(task);
        if (!running) {
            running = true;
            executor.execute(this);
        }
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // running is cleared under the same lock as the empty poll, so a task queued just
                // then is either taken by this loop or starts a new drain.
                task = tasks.poll();
                if (task == null) {
                    running = false;
                    return;
                }
            }
            // The task runs outside the lock, so it can queue more work without blocking.
            BuildFlags.run(TAG, task);
        }
    }
}
