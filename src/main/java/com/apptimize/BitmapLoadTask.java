/*
 * Carries a fetcher, a URI and a number to the executor; run passes the number to load as its
 * request id.
 */
package com.apptimize;

import java.net.URI;

class BitmapLoadTask implements Runnable
{
    BitmapLoadTask(BitmapFetcher owner, URI uri, int batchNumber)
    {
        this.owner = owner;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run()
    {
        owner.load(uri, batchNumber);
    }

    final BitmapFetcher owner;
    final URI uri;
    final int batchNumber;

}
