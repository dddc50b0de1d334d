/*
 * Runs once a config's images have loaded. Under the manager's lock, it drops the config if a
 * newer request version is already stored and stores it otherwise; it then applies the response
 * outside the lock.
 */
package com.apptimize;

import java.util.Set;

// Once the images of a new config are loaded, stores it unless a newer one came meanwhile, and applies it.
class ProcessResponseCallback implements Runnable {
    private final DataSyncManager manager;
    private final int version;
    private final CacheItem incoming;
    private final ExperimentRequestSet request;
    private final ExperimentUpdate response;
    private final Set<Long> running;
    private final EvalContext context;

    ProcessResponseCallback(DataSyncManager manager, int version, CacheItem incoming, ExperimentRequestSet request,
                            ExperimentUpdate response, Set<Long> running, EvalContext context) {
        this.manager = manager;
        this.version = version;
        this.incoming = incoming;
        this.request = request;
        this.response = response;
        this.running = running;
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (manager) {
            CacheItem current = manager.getCurrent();
            // Only a strictly newer stored version wins: stored 7 with incoming 5 drops the
            // config, while stored 7 with incoming 7 stores it again. When nothing is stored yet,
            // the config is always stored.
            if (current != null && current.getRequest().getVersion() > version) {
                return;
            }
            manager.currentState.store(incoming);
        }
        // The response is applied outside the lock, so other callbacks can store their configs
        // while this one is processed.
        DataSyncManager.processResponseFor(manager, request, response, incoming, running, context);
    }
}
