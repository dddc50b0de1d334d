package com.apptimize;

import java.net.URI;

class ea implements Runnable
{
    ea(BitmapFetcher owner, URI uri, int batchNumber)
    {
        this.this$0 = owner;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run()
    {
        this$0.load(uri, batchNumber);
    }

    final BitmapFetcher this$0;
    final URI uri;
    final int batchNumber;

}
