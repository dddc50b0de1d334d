/*
 * A single-constant enum whose static executor is the shared ThreadPools.background pool.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

/* The shared multi-thread pool (a WebSocket link blocks one thread for its whole life); DEFAULT names the SDK queue */
enum ExecutorHolder {
    DEFAULT;

    static final ExecutorService executor = ThreadPools.background;
}
