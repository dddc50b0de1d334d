/*
 * Calls markReady on its EventSync when run; its place in the executor's queue decides when that
 * happens.
 */
package com.apptimize;

/* Runs after the events queued before it on EventSync's executor, then marks EventSync ready */
class ReadyTask implements Runnable {
    final EventSync sync;

    ReadyTask(EventSync sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        sync.markReady();
    }
}
