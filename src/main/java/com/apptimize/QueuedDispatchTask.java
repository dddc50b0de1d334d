/*
 * Starts the head source's asynchronous load and passes it the runnable that
 * DataSyncManager.createQueuedRunnable builds from the request, the chain's tail and onFinished.
 */
package com.apptimize;

// Like DispatchTask, but each source loads in the background.
class QueuedDispatchTask implements Runnable {
    private final SourceChain<ImageSource> sources;
    private final Runnable onFinished;
    private final ImageRequestSet request;

    QueuedDispatchTask(SourceChain<ImageSource> sources, Runnable onFinished, ImageRequestSet request) {
        this.sources = sources;
        this.onFinished = onFinished;
        this.request = request;
    }

    @Override
    public void run() {
        // An empty chain calls onFinished at once, on the current thread.
        if (sources.isEmpty()) {
            onFinished.run();
            return;
        }
        sources.head().loadAsync(request, DataSyncManager.createQueuedRunnable(request, sources.tail(), onFinished));
    }
}
