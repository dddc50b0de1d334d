/*
 * Wraps an activity task and its expected activity so the pair can be posted as a Runnable;
 * running it calls the task with that activity, and the host is stored but not read.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunnable implements Runnable
{
    private final ActivityHost host;
    final ActivityTask taskToRun;
    final Activity expectedActivity;


    ActivityTaskRunnable(final ActivityHost host, ActivityTask taskToRun, Activity expectedActivity)
    {
        this.host = host;
        this.taskToRun = taskToRun;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run()
    {
        taskToRun.onActivity(expectedActivity);
    }
}
