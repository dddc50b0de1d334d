/*
 * Drives the example app under Robolectric against a RestBackendStub. The stub gets a config, and
 * its URL goes to ExampleActivity before the activity is built. The test then waits for the
 * background start to publish Apptimize.experimentRunner and calls it. Finally it waits for a POST
 * to reach the stub and prints every request received.
 */
package com.apptimize.example;

import com.apptimize.Apptimize;
import com.apptimize.ExperimentRunner;
import com.apptimize.RestBackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Runs the example app under Robolectric (the host) and prints what came back and what the stand-in received */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        try (RestBackendStub backend = new RestBackendStub()) {
            backend.setConfig("{\"version\":1,\"experiments\":[{\"id\":10,\"name\":\"example\"}]}");
            ExampleActivity.endpoint = backend.url();
            Robolectric.buildActivity(ExampleActivity.class).setup();
            // setup runs on a background thread, so the runner is polled every 20 ms for up to ten
            // seconds; if it never appears, runner is null and the next calls throw.
            long end = System.currentTimeMillis() + 10000;
            while (Apptimize.experimentRunner == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            ExperimentRunner runner = Apptimize.experimentRunner;
            runner.trackEvent("example-event");
            runner.setAttribute("plan", "pro");
            System.out.println("getTestInfos: " + runner.getTestInfos());
            System.out.println("getUserId: " + runner.getUserId());
            backend.await(request -> request.method.equals("POST"), 5000);
            for (RestBackendStub.Request request : backend.requests()) {
                System.out.println("stand-in received: " + request.method + " " + request.path + " " + request.body);
            }
        }
    }
}
