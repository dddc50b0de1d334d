package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* The shared multi-thread pool (a WebSocket link blocks one thread for its whole life); DEFAULT names the SDK queue */
enum ExecutorHolder {
    DEFAULT;

    static final ExecutorService executor = Executors.newCachedThreadPool(ThreadPools.daemon());
}
