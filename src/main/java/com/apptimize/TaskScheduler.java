/*
 * One static single-thread scheduled executor serves every instance, and the first task it runs
 * records its thread for isCurrentThread and checkThread to compare against. Posted work goes
 * through a new TaskRunnable, and delayed work goes through a DelayedExecutor on the same
 * executor. runAndWait blocks the caller until a task has finished on that thread.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/* The SDK thread: a clock, posts and delayed runs onto one serial thread */
class TaskScheduler implements Clock, Executor {
    static final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(ThreadPools.daemon());
    /**
     * volatile, so other threads see the value once the first task has run; until then it is null
     * and isCurrentThread returns false.
     */
    private static volatile Thread thread;

    static {
        executor.execute(() -> thread = Thread.currentThread());
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    // DEFAULT is the one queue: the task goes to the SDK thread.
    void post(ExecutorHolder queue, Runnable task) {
        // The queue argument is not read, and every post wraps the task in a new TaskRunnable.
        new TaskRunnable(this, task).run();
    }

    @Override
    public void execute(Runnable task) {
        post(ExecutorHolder.DEFAULT, task);
    }

    DelayedExecutor createDelayedExecutor(Runnable task) {
        return new DelayedExecutor(executor, task);
    }

    boolean isCurrentThread() {
        return Thread.currentThread() == thread;
    }

    boolean isEnabled() {
        return !executor.isShutdown();
    }

    void checkThread() {
        // Enforced only when strictThreading is on; the exception message is the name of the
        // thread that made the wrong call.
        if (FeatureFlags.strictThreading && !isCurrentThread()) {
            throw new IllegalStateException(Thread.currentThread().getName());
        }
    }

    void runAndWait(Runnable task) {
        // On the SDK thread the task runs inline, because waiting for a task queued behind the
        // current one would block forever.
        if (isCurrentThread()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                // Counting down in finally releases the waiting caller even when the task throws.
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting any further, so the task may
            // still be running.
            Thread.currentThread().interrupt();
        }
    }
}
