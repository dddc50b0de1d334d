package com.apptimize;

import org.robolectric.RuntimeEnvironment;

/* Starts the SDK once per sandbox, as an app would, against the REST stand-in */
final class SdkFixture {
    static RestBackendStub backend;

    private SdkFixture() {
    }

    static synchronized ExperimentRunner start() throws Exception {
        if (backend == null) {
            backend = new RestBackendStub();
            FeatureFlags.endpointUrl = backend.url();
            Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key", new ApptimizeOptions());
        }
        long end = System.currentTimeMillis() + 10000;
        while (Apptimize.experimentRunner == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return Apptimize.experimentRunner;
    }
}
