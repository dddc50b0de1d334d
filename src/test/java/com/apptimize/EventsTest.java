/*
 * Checks event uploads end to end against RestBackendStub: order and sequencing inside a batch,
 * counters and values, removal after success, retention up to a cap after failures, upload on
 * going to the background, refusal of null names, and Metrics.clear. started() brings up the SDK
 * and serves a one-experiment config, syncing until the experiment manager has a state. upload()
 * waits for the POST that carries a named event, and named() and sequences() pull parts out of
 * that body's events array. Other test classes reuse started, upload and named.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    // Uploads go only while the config names an experiment
    static ExperimentRunner started() throws Exception {
        ExperimentRunner runner = SdkFixture.start();
        // The config names experiment 10, which is enough for the manager to reach a state.
        SdkFixture.backend.setConfig("{\"version\":1,\"experiments\":[{\"id\":10,\"name\":\"e\"}]}");
        long end = System.currentTimeMillis() + 10000;
        // Syncs every 20 ms for up to 10 s; it returns even if no state arrived, and the later
        // upload wait then fails.
        while (runner.getExperimentManager().getCurrentState() == null && System.currentTimeMillis() < end) {
            Apptimize.sessionManager.sync();
            Thread.sleep(20);
        }
        return runner;
    }

    // The upload holding an event of this name
    static JSONObject upload(String name) throws Exception {
        // Matches the raw body text for "name":"<name>", so POSTs without that event are skipped;
        // a null result on timeout fails with the name as the message.
        RestBackendStub.Request request = SdkFixture.backend.await(
                r -> r.method.equals("POST") && r.body.contains("\"name\":\"" + name + "\""), 5000);
        assertNotNull(name, request);
        return new JSONObject(request.body);
    }

    /**
     * Keeps body order; since names is the inner loop, an event whose name is passed twice is
     * added twice.
     */
    static List<JSONObject> named(JSONObject body, String... names) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray events = body.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            for (String name : names) {
                if (name.equals(events.getJSONObject(i).optString("name"))) {
                    found.add(events.getJSONObject(i));
                }
            }
        }
        return found;
    }

    private static List<Long> sequences(JSONObject body) throws Exception {
        List<Long> sequences = new ArrayList<>();
        JSONArray events = body.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            sequences.add(events.getJSONObject(i).getLong("sequence"));
        }
        return sequences;
    }

    @Test
    public void eachKindGoesInOneOrderedBatchAndLeavesTheQueue() throws Exception {
        ExperimentRunner runner = started();
        // Each round tracks t, records r by 2, sets s to the round number and records v, eight
        // events in all.
        for (int i = 1; i <= 2; i++) {
            runner.trackEvent("t");
            runner.recordMetric("r", 2);
            runner.setMetric("s", i);
            runner.recordEvent("v", AttributeType.STANDARD, new HashMap<>());
        }
        JSONObject body = upload("t");
        List<JSONObject> mine = named(body, "t", "r", "s", "v");
        assertEquals(8, mine.size());
        JSONArray events = body.getJSONArray("events");
        // Sequence and timestamp strictly increase across the whole batch, including events not
        // made by this test.
        for (int i = 1; i < events.length(); i++) {
            assertTrue(events.getJSONObject(i).getLong("sequence") > events.getJSONObject(i - 1).getLong("sequence"));
            assertTrue(events.getJSONObject(i).getLong("timestamp") > events.getJSONObject(i - 1).getLong("timestamp"));
        }
        String order = "";
        for (JSONObject event : mine) {
            order += event.getString("name");
        }
        assertEquals("trsvtrsv", order);
        // t and v count two calls each, r sums 2 + 2 = 4, and s holds the last value set, 2.
        assertEquals(2, body.getJSONObject("counters").getInt("t"));
        assertEquals(4, body.getJSONObject("counters").getInt("r"));
        assertEquals(2, body.getJSONObject("counters").getInt("v"));
        assertEquals(2, body.getJSONObject("values").getInt("s"));

        runner.trackEvent("t2");
        // After a successful upload none of its sequences come back and its counters and values
        // are reset, as the checks below show.
        JSONObject next = upload("t2");
        for (Long sent : sequences(body)) {
            assertFalse(sequences(next).contains(sent));
        }
        assertFalse(next.getJSONObject("counters").has("t"));
        assertFalse(next.getJSONObject("values").has("s"));
    }

    @Test
    public void failedUploadKeepsEventsUpToTheCap() throws Exception {
        ExperimentRunner runner = started();
        // Restored to 200 in finally, so a failing assertion still leaves later uploads
        // succeeding.
        SdkFixture.backend.setUploadStatus(500);
        try {
            runner.trackEvent("f1");
            long sequence = named(upload("f1"), "f1").get(0).getLong("sequence");
            // With every upload failing, events pile up: one f1 plus 1100 f2.
            for (int i = 0; i < 1100; i++) {
                runner.trackEvent("f2");
            }
            RestBackendStub.Request last = SdkFixture.backend.await(r -> r.method.equals("POST")
                    && r.body.contains("\"f2\":1100"), 10000);
            assertNotNull(last);
            JSONObject body = new JSONObject(last.body);
            // The first f1 event is still held after the overflow.
            assertTrue(sequences(body).contains(sequence));
            // The array holds 1001 entries and the last has no name, although 1101 named events
            // were tracked.
            assertEquals(1001, body.getJSONArray("events").length());
            assertFalse(body.getJSONArray("events").getJSONObject(1000).has("name"));
        } finally {
            SdkFixture.backend.setUploadStatus(200);
        }
        // With uploads succeeding again, a new event still goes out, so the failures left the
        // queue usable.
        runner.setMetric("f3", 1);
        assertNotNull(SdkFixture.backend.await(r -> r.method.equals("POST") && r.body.contains("\"f3\""), 5000));
    }

    @Test
    public void goingToTheBackgroundUploadsWhatIsPending() throws Exception {
        ExperimentRunner runner = started();
        ActivityController<Activity> activity = SdkFixture.show();
        SdkFixture.backend.setUploadStatus(500); // a failed upload leaves the event pending
        runner.trackEvent("p");
        // This failed POST still carries p, so the event stays pending.
        RestBackendStub.Request failed = SdkFixture.backend.await(r -> r.body.contains("\"name\":\"p\""), 5000);
        SdkFixture.backend.setUploadStatus(200);
        assertNotNull(failed);
        SdkFixture.hide(activity);
        // Hiding the activity makes a new POST, told apart from the failed one by identity, that
        // carries p again.
        assertNotNull(SdkFixture.backend.await(r -> r != failed && r.body.contains("\"name\":\"p\""), 5000));
    }

    @Test
    public void nullEventNameIsRefusedAndLaterEventsStillUpload() throws Exception {
        ExperimentRunner runner = started();
        // Each recording call rejects a null name with NullPointerException; the event tracked
        // after them must still upload.
        assertThrows(NullPointerException.class, () -> runner.recordEvent(null, AttributeType.STANDARD, new HashMap<>()));
        assertThrows(NullPointerException.class, () -> runner.trackEvent(null));
        assertThrows(NullPointerException.class, () -> runner.recordMetric(null, 1));
        assertThrows(NullPointerException.class, () -> runner.setMetric(null, 1));
        runner.trackEvent("afterNull");
        upload("afterNull");
    }

    @Test
    public void clearingSentMetricsKeepsLaterChanges() {
        Metrics metrics = new Metrics();
        metrics.increment("c", 1);
        metrics.setValue("v", 1);
        metrics.setValue("w", 1);
        metrics.recordEnrollment(7);
        // The snapshot holds c = 1, v = 1, w = 1 and one enrollment of 7.
        StateUpdate sent = metrics.snapshot();
        metrics.increment("c", 2);
        metrics.setValue("v", 5);
        metrics.recordEnrollment(7);
        // Clearing subtracts the snapshot: c 3 - 1 = 2, v kept because it changed to 5, w removed
        // because it is unchanged, and enrollment 7 goes from 2 to 1.
        metrics.clear(sent);
        StateUpdate left = metrics.snapshot();
        assertEquals(Map.of("c", 2.0), left.getCounters());
        assertEquals(Map.of("v", 5.0), left.getValues());
        assertEquals(Map.of(7L, 1L), left.getEnrollments());
    }
}
