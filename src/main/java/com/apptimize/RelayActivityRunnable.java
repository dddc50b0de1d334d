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
        ActivityHost.access$300(outer.this$0, outer.val$expectedActivity);
    }
}
