/*
 * create builds an importer for the runner. start and stop flip a volatile flag that importEvent
 * checks, so events that arrive while stopped are dropped. The Context argument is not kept.
 */
package com.apptimize;

import android.content.Context;

/* Hands the events that other analytics code reports in this app on to the runner, while started */
class ThirdPartyEventImporter implements Lifecycle {
    private final ExperimentRunner runner;
    private volatile boolean started;

    private ThirdPartyEventImporter(ExperimentRunner runner) {
        this.runner = runner;
    }

    static ThirdPartyEventImporter create(Context context, ExperimentRunner runner) {
        return new ThirdPartyEventImporter(runner);
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    void importEvent(String eventName) {
        // A null runner also drops the event instead of throwing.
        if (started && runner != null) {
            runner.trackEvent(eventName);
        }
    }
}
