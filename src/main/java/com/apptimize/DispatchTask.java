/*
 * Walks a chain of image sources one at a time: the head loads the request and is handed a
 * follow-up runnable that carries on with the tail, so onFinished runs once the chain is used up.
 */
package com.apptimize;

// Has each image source load a request in turn, then runs onFinished.
class DispatchTask implements Runnable {
    private final SourceChain<ImageSource> sources;
    private final Runnable onFinished;
    private final ImageRequestSet request;

    DispatchTask(SourceChain<ImageSource> sources, Runnable onFinished, ImageRequestSet request) {
        this.sources = sources;
        this.onFinished = onFinished;
        this.request = request;
    }

    @Override
    public void run() {
        // An empty chain ends the recursion, so the finish callback runs right away when there are
        // no sources.
        if (sources.isEmpty()) {
            onFinished.run();
            return;
        }
        sources.head().load(request, DataSyncManager.runnableFor(request, sources.tail(), onFinished));
    }
}
