/*
 * Relays controller callbacks to the EventReporter. A result registers this handler as a state
 * listener on the reporter's tracker; after that, each enrollment becomes a timestamp message and
 * each event a dashboard event.
 */
package com.apptimize;

import java.util.Map;

// Given to the controller by EventReporter: once the controller answers, its events go to the dashboard.
class ControllerHandler implements ResultCallback, StateListener {
    final EventReporter reporter;

    ControllerHandler(EventReporter reporter, Object unused) {
        this.reporter = reporter;
    }

    @Override
    public void onResult(ImageResult listener) {
        reporter.tracker.addStateListener(this);
    }

    @Override
    public void onEnrolled(long id) {
        reporter.sendTimestamp(id);
    }

    @Override
    public void onEvent(String name, AttributeType type, Map<String, Object> attributes) {
        reporter.sendEvent(name, type, attributes);
    }
}
