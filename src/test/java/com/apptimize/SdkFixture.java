package com.apptimize;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/* Starts the SDK once per sandbox, as an app would, against the REST stand-in */
final class SdkFixture {
    static RestBackendStub backend;
    // Configs are applied only when newer: every served config takes the next version
    static int configVersion = 100;
    // What the start made of the values the app set before it
    static Map<String, Object> startUser;
    static Map<String, Object> startOverride;
    static String startUserId;
    static String startDeviceId;

    private SdkFixture() {
    }

    static synchronized ExperimentRunner start() throws Exception {
        if (backend == null) {
            Apptimize.setUserId("early-user");
            Apptimize.pendingConfiguration.put("pu", 1);
            Apptimize.pendingOverrides.put("po", 2);
            backend = new RestBackendStub();
            FeatureFlags.endpointUrl = backend.url();
            Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key", new ApptimizeOptions());
        }
        long end = System.currentTimeMillis() + 10000;
        while (Apptimize.experimentRunner == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ExperimentRunner runner = Apptimize.experimentRunner;
        if (startUser == null && runner != null) {
            startUser = runner.getScopedAttributes(AttributeScope.USER);
            startOverride = runner.getScopedAttributes(AttributeScope.OVERRIDE);
            startUserId = runner.getUserId();
            startDeviceId = DeviceInfo.loadStoredString(RuntimeEnvironment.getApplication(), Apptimize.runtime);
        }
        return runner;
    }
}
