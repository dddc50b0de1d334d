/*
 * Forwards JSON events to an EventReporter's queue.
 */
package com.apptimize;

import org.json.JSONObject;

// Sends the events of applied changes and fired triggers to the dashboard, when there is one.
public class EventDispatcher {
    private final EventReporter reporter;

    public EventDispatcher(EventReporter reporter) {
        this.reporter = reporter;
    }

    public void dispatch(Object event) {
        // Without a reporter, or for anything that isn't a JSONObject, the event is silently
        // dropped.
        if (reporter != null && event instanceof JSONObject) {
            reporter.enqueue((JSONObject) event);
        }
    }
}
