package com.apptimize;

class RelayActivityRunnable implements Runnable
{
    private ExpectedActivityCheck outer;

    RelayActivityRunnable(ExpectedActivityCheck outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.host.dispatchTasks(outer.expectedActivity);
    }
}
