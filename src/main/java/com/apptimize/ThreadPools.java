/*
 * Three shared executors built when the class loads: two single-thread executors that each run
 * their tasks in order, and a cached pool that grows as needed. All of them use daemon threads.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/* The SDK's worker pools */
class ThreadPools {
    static final ExecutorService executor = Executors.newSingleThreadExecutor(daemon());
    static final ExecutorService dispatchExecutor = Executors.newSingleThreadExecutor(daemon());
    static final ExecutorService background = Executors.newCachedThreadPool(daemon());

    static ThreadFactory daemon() {
        return runnable -> {
            // Every thread is named after the Apptimize class.
            Thread thread = new Thread(runnable, Apptimize.class.getSimpleName());
            // Daemon threads do not keep the JVM alive, so pending work can be cut off when the
            // process exits.
            thread.setDaemon(true);
            return thread;
        };
    }
}
