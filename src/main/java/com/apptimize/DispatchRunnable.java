/*
 * Hands a RunnableWrapper built around this task to BuildFlags.run with ActivityHost's tag,
 * instead of calling the held runnable directly.
 */
package com.apptimize;

class DispatchRunnable implements Runnable
{
    final Runnable runnable;
    final ActivityHost host;

    DispatchRunnable(final ActivityHost activityHost, final Runnable runnable) {
        this.host = activityHost;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        BuildFlags.run(ActivityHost.TAG, new RunnableWrapper(this));
    }
}
