/*
 * Forwards each incoming message to the reporter together with the reporter's own source, and on
 * close marks the reporter as not running.
 */
package com.apptimize;

import org.json.JSONObject;

// EventReporter's side of the dashboard link: commands in, and a closed link buffers again until ready.
class ConnectCallback {
    final EventReporter reporter;

    ConnectCallback(EventReporter reporter, Object unused) {
        this.reporter = reporter;
    }

    void onMessage(JSONObject message) {
        reporter.processMessage(message, reporter.source);
    }

    void onClosed() {
        reporter.setRunning(false);
    }
}
