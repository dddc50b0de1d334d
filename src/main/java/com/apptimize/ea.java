package com.apptimize;

import java.net.URI;

class ea implements Runnable
{
    ea(o1 owner, URI uri, int batchNumber)
    {
        this.this$0 = owner;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run()
    {
        o1.access$100(this$0, uri, batchNumber);
    }

    final o1 this$0;
    final URI uri;
    final int batchNumber;

}
