/*
 * Starts the SDK a single time and hands tests its ExperimentRunner, plus helpers that bring the
 * app to the foreground and background. The first start() sets a user id, a pending configuration
 * value and a pending override before setup, points FeatureFlags.endpointUrl at a local
 * RestBackendStub, runs setup, and polls for the runner. The first call that sees a runner
 * snapshots what it made of those early values into the static start fields. Call start() before
 * show(), since show() needs the app that start() saved.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/* Starts the SDK once per sandbox, as an app would, against the REST stand-in */
final class SdkFixture {
    /**
     * Static, so it outlives a single test; a null value is what start() checks to decide whether
     * setup still has to run.
     */
    static RestBackendStub backend;
    // Configs are applied only when newer: every served config takes the next version
    static int configVersion = 100;
    // What the start made of the values the app set before it
    static Map<String, Object> startUser;
    static Map<String, Object> startOverride;
    static String startUserId;
    static String startDeviceId;
    // The app the SDK was started with: each test gets a new one, but only this one's Activities reach the SDK
    static Application app;

    private SdkFixture() {
    }

    /**
     * Synchronized, so two callers cannot both see a null backend and run setup twice.
     */
    static synchronized ExperimentRunner start() throws Exception {
        if (backend == null) {
            // Set before setup so that the start-time fields below can show how the SDK handled
            // values given before it started.
            Apptimize.setUserId("early-user");
            Apptimize.pendingConfiguration.put("pu", 1);
            Apptimize.pendingOverrides.put("po", 2);
            backend = new RestBackendStub();
            FeatureFlags.endpointUrl = backend.url();
            app = RuntimeEnvironment.getApplication();
            Apptimize.setup(app, "test-app-key", new ApptimizeOptions());
        }
        // The runner may appear only after setup returns, so this polls every 20 ms for up to 10
        // s. On timeout start() returns null rather than failing.
        long end = System.currentTimeMillis() + 10000;
        while (Apptimize.experimentRunner == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ExperimentRunner runner = Apptimize.experimentRunner;
        // Only the first call that finds a runner fills these, so later calls keep that first
        // snapshot.
        if (startUser == null && runner != null) {
            startUser = runner.getScopedAttributes(AttributeScope.USER);
            startOverride = runner.getScopedAttributes(AttributeScope.OVERRIDE);
            startUserId = runner.getUserId();
            startDeviceId = DeviceInfo.loadStoredString(app, Apptimize.runtime);
        }
        return runner;
    }

    // Shows an Activity of the SDK's app: the app comes to the foreground
    static ActivityController<Activity> show() {
        // buildActivity takes its application from RuntimeEnvironment, so this puts back the app
        // the SDK was set up with before building the Activity.
        RuntimeEnvironment.application = app;
        return Robolectric.buildActivity(Activity.class).setup();
    }

    // Hides it and waits until the SDK is told the app went to the background
    static void hide(ActivityController<Activity> activity) throws Exception {
        activity.pause().stop();
        await(() -> !Apptimize.lifecycle.isReady());
    }

    /**
     * Polls every 20 ms for up to 10 s. It then checks once more through assertTrue, so a timeout
     * fails the test instead of returning quietly.
     */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
