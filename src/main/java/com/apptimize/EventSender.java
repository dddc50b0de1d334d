/*
 * Batches event uploads. scheduleSend arms a delayed timer and flush queues a send at once, and
 * both end in sendNow, which asks the attached controller to send its pending data. send builds
 * the JSON body of one batch and posts it through the ApiClient. Nothing happens until attach has
 * been called, and shutdown stops the timer so that later flushes and sends return at once.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Uploads the pending events and metrics of the controller it is attached to, posting them through the ApiClient */
public class EventSender {
    private static final String TAG = EventSender.class.getSimpleName();
    static final long SEND_DELAY_MILLIS = 1000L;

    private final ApiClient api;
    private final String url;
    private final TaskExecutor executor;
    /**
     * This timer runs its SendTask on TaskScheduler.executor, not on the executor that flush uses.
     */
    private final DelayedExecutor sendTimer = new DelayedExecutor(TaskScheduler.executor, new SendTask(this));
    private ExperimentController controller;
    private boolean shutdown;

    /* executor runs the sends on the SDK thread, the one EventSync works on */
    public EventSender(ApiClient api, String url, TaskExecutor executor) {
        this.api = api;
        this.url = url;
        this.executor = executor;
    }

    synchronized void attach(ExperimentController controller) {
        this.controller = controller;
    }

    /* Sends a little later, so that events logged together go in one batch */
    void scheduleSend() {
        sendTimer.runWithin(SEND_DELAY_MILLIS);
    }

    /* Sends now */
    synchronized void flush() {
        if (shutdown) {
            return;
        }
        executor.execute(new SendTask(this));
    }

    /* Runs on the SDK thread */
    void sendNow() {
        ExperimentController target;
        // The controller and the shutdown flag are read under the lock, but sendPending runs
        // outside it, so a slow upload doesn't block attach, flush or shutdown.
        synchronized (this) {
            target = controller;
            // Nothing is sent before attach or after shutdown.
            if (shutdown || target == null) {
                return;
            }
        }
        target.sendPending();
    }

    /* Posts one batch; returns the connection if the backend took it, else null */
    HttpURLConnection send(List testNames, CacheItem state, StateUpdate metrics, Map<String, Object> defaults,
                           Map<String, Object> overrides, long lastSaved, List events, Snapshot snapshot) {
        JSONObject body = new JSONObject();
        // Any JSONException while the body is built is logged and gives null, the same result as a
        // refused batch.
        try {
            body.put("appKey", state.getAppKey());
            body.put("userId", state.getUserId());
            body.put("tests", new JSONArray(testNames));
            body.put("values", new JSONObject(metrics.getValues()));
            body.put("counters", new JSONObject(metrics.getCounters()));
            // JSONObject.wrap turns the maps and collections into JSON values that can be put into
            // the body.
            body.put("enrollments", JSONObject.wrap(metrics.getEnrollments()));
            body.put("attributes", JSONObject.wrap(defaults));
            body.put("overrides", JSONObject.wrap(overrides));
            body.put("lastSaved", lastSaved);
            body.put("events", new JSONArray(events));
        } catch (JSONException e) {
            Log2.error(TAG, e.getMessage(), e);
            return null;
        }
        return api.connect(url, body.toString());
    }

    synchronized void shutdown() {
        // Set under the same lock that flush and sendNow read, so once shutdown returns neither
        // starts new work. A SendTask that is already queued still runs, but it returns early in
        // sendNow.
        shutdown = true;
        sendTimer.stop();
    }
}
