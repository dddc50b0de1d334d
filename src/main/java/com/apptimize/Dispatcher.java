/*
 * Wraps an Executor so that callers post runnables without knowing which thread or pool runs them.
 */
package com.apptimize;

import java.util.concurrent.Executor;

/* Posts the controller's callbacks to an executor */
class Dispatcher {
    private final Executor executor;

    Dispatcher(Executor executor) {
        this.executor = executor;
    }

    void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
