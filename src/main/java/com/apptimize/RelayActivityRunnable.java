/*
 * When run, has the check's host dispatch tasks for the activity that check expects.
 */
package com.apptimize;

class RelayActivityRunnable implements Runnable
{
    private ExpectedActivityCheck check;

    RelayActivityRunnable(ExpectedActivityCheck check)
    {
        this.check = check;
    }

    @Override
    public void run()
    {
        check.host.dispatchTasks(check.expectedActivity);
    }
}
