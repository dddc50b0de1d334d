/*
 * Packs everything DataSyncManager.applyUpdateFor needs into a Runnable, so the apply can run
 * later on whatever thread runs it. It keeps the references as given and passes the same ones on
 * every run.
 */
package com.apptimize;

import java.util.Set;

// Once the images are loaded, applies the stored config and runs onFinished.
class ApplyUpdateCallback implements Runnable {
    private final DataSyncManager manager;
    private final ImageRequestSet request;
    private final ExperimentUpdate response;
    private final CacheItem item;
    private final Set<Long> running;
    private final EvalContext context;
    private final Runnable onFinished;

    ApplyUpdateCallback(DataSyncManager manager, ImageRequestSet request, ExperimentUpdate response, CacheItem item,
                        Set<Long> running, EvalContext context, Runnable onFinished) {
        this.manager = manager;
        this.request = request;
        this.response = response;
        this.item = item;
        this.running = running;
        this.context = context;
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        DataSyncManager.applyUpdateFor(manager, request, response, item, running, context);
        // Runs only after applyUpdateFor returns; if the apply throws, onFinished is skipped.
        onFinished.run();
    }
}
