/*
 * Bundles an EventSync, an event and a submit mode, so that handleEvent can run later on whatever
 * executor takes this Runnable.
 */
package com.apptimize;

/* Hands one event to EventSync on its executor */
class EventDispatchTask implements Runnable {
    final EventSync sync;
    final TimedEvent<?, ?> event;
    final SubmitMode mode;

    EventDispatchTask(EventSync sync, TimedEvent<?, ?> event, SubmitMode mode) {
        this.sync = sync;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventSync.handleEvent(sync, event, mode);
    }
}
