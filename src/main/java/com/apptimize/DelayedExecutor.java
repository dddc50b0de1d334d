/*
 * Collapses repeated requests into one pending run of the task. runWithin moves a pending run
 * earlier, postpone moves it later, and stop cancels it and ignores later requests. Scheduling
 * happens under lock, which DelayedRun also takes to set ran.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A utility wrapper for {@link ScheduledExecutorService}, provides easy
 * cancellation and collapses multiple scheduled events into one.
 */
public class DelayedExecutor
{
    DelayedExecutor(ScheduledExecutorService executor,
                    Runnable runnable)
    {
        this.executor = executor;
        task = runnable;
    }

    /**
     * Submit immediately, effectively the same as calling runWithin(0)
     */
    public void runNow()
    {
        runWithin(0);
    }

    public void runWithin(long delay)
    {
        synchronized (lock)
        {
            if (stopped)
            {
                return;
            }
            if (pending != null)
            {
                // Example: with a run due in 500 ms, runWithin(100) cancels it and schedules one
                // at 100, while runWithin(1000) keeps the 500 ms run. A run that already fired has
                // a negative delay, so ran decides whether to schedule anew.
                if (pending.getDelay(TimeUnit.MILLISECONDS) > delay)
                {
                    pending.cancel(false);
                }
                else if (!ran)
                {
                    return;
                }
            }
            schedule(delay);
        }
    }

    /**
     * Pushes a pending run back to at least the given delay, or schedules
     * a new run if none is pending.
     * @param delay The number of milliseconds to wait before executing
     */
    public void postpone(long delay)
    {
        synchronized (lock)
        {
            if (stopped)
            {
                return;
            }
            if (pending != null)
            {
                if (pending.getDelay(TimeUnit.MILLISECONDS) < delay)
                {
                    pending.cancel(false);
                    // With Apptimize.flowFlag false, a pending run due sooner than the delay is
                    // cancelled and rescheduled at the delay.
                    if (!Apptimize.flowFlag)
                    {
                        schedule(delay);
                        return;
                    }
                }
                // Once the pending run has started, ran is true and a new run is scheduled
                // instead.
                if (!ran)
                {
                    // A pending run already waits at least this long.
                    return;
                }
            }
            schedule(delay);
        }
    }

    public void stop()
    {
        synchronized (lock)
        {
            stopped = true;
            if (pending != null)
            {
                pending.cancel(false);
                pending = null;
            }
        }
    }

    private void schedule(long delay)
    {
        // Cleared on each schedule and set by DelayedRun just before the task runs, so a request
        // that arrives while the task runs schedules another run.
        ran = false;
        pending = executor.schedule(new DelayedRun(this), delay, TimeUnit.MILLISECONDS);
    }

    private final ScheduledExecutorService executor;
    final Runnable task;
    final Object lock = new Object();
    private ScheduledFuture<?> pending;
    /**
     * Once stop sets this, nothing clears it, so the executor can't be restarted.
     */
    private boolean stopped;
    boolean ran;
}
