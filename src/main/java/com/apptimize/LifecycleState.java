package com.apptimize;

/* Becomes ready once the start has attached it to the runtime */
class LifecycleState {
    private volatile boolean ready;

    boolean isReady() {
        return ready;
    }

    void attach(AppContext context) {
        context.setState(this);
        ready = true;
    }
}
