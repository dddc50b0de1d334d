package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A utility wrapper for {@link ScheduledExecutorService}, provides easy
 * cancellation and collapses multiple scheduled events into one.
 */
public class eb
{
    eb(ScheduledExecutorService executor,
                    Runnable runnable)
    {
        this.a = executor;
        d = runnable;
    }

    /**
     * Submit immediately, effectively the same as calling a(0)
     */
    public void a()
    {
        a(0);
    }

    public void a(long delay)
    {
        synchronized (f)
        {
            if (c)
            {
                return;
            }
            if (b != null)
            {
                if (b.getDelay(TimeUnit.MILLISECONDS) > delay)
                {
                    b.cancel(false);
                }
                else if (!e)
                {
                    return;
                }
            }
            c(delay);
        }
    }

    /**
     * Pushes a pending run back to at least the given delay, or schedules
     * a new run if none is pending.
     * @param delay The number of milliseconds to wait before executing
     */
    public void b(long delay)
    {
        synchronized (f)
        {
            if (c)
            {
                return;
            }
            if (b != null)
            {
                if (b.getDelay(TimeUnit.MILLISECONDS) < delay)
                {
                    b.cancel(false);
                    if (!Apptimize.flowFlag)
                    {
                        c(delay);
                        return;
                    }
                }
                if (!e)
                {
                    // A pending run already waits at least this long.
                    return;
                }
            }
            c(delay);
        }
    }

    public void b()
    {
        synchronized (f)
        {
            c = true;
            if (b != null)
            {
                b.cancel(false);
                b = null;
            }
        }
    }

    private void c(long delay)
    {
        e = false;
        b = a.schedule(new bf(this), delay, TimeUnit.MILLISECONDS);
    }

    private final ScheduledExecutorService a;
    final Runnable d;
    final Object f = new Object();
    private ScheduledFuture<?> b;
    private boolean c;
    boolean e;
}
