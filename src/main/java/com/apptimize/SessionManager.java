/*
 * sync and finishLoad share the loading flag under the instance lock, so only one ModelLoadTask is
 * started until finishLoad clears it. tryLoad resets loaded, calls requestJson with this object as
 * the callback, then reads loaded, so its answer is right only when the callback runs before
 * requestJson returns. onNotModified and a config that was applied set loaded; skipped, failed,
 * null or unreadable responses leave it false.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

// Downloads the experiment config from the backend and hands it to the controller to apply.
class SessionManager implements ConnectionCallback<JSONObject> {
    static final String TAG = SessionManager.class.getSimpleName();

    private final ApiClient client;
    private final ExperimentController controller;
    private final String url;
    private final AppContext context;
    private final Executor executor;
    private boolean loading;
    private boolean loaded;

    SessionManager(ApiClient client, ExperimentController controller, String url, AppContext context,
                   Executor executor) {
        this.client = client;
        this.controller = controller;
        this.url = url;
        this.context = context;
        this.executor = executor;
    }

    // Starts a download in the background unless one is running.
    synchronized void sync() {
        // A second sync while a download is running does nothing; it does not queue another.
        if (loading) {
            return;
        }
        loading = true;
        executor.execute(new ModelLoadTask(this, context));
    }

    // One download; true when the config was applied or had not changed.
    boolean tryLoad() {
        loaded = false;
        client.requestJson(url, null, this);
        return loaded;
    }

    // The last good config stays in force.
    void onLoadFailed() {
        Log2.info(TAG, "keeping the stored config");
    }

    synchronized void finishLoad() {
        loading = false;
    }

    @Override
    public void onSkipped() {
    }

    @Override
    public void onNotModified() {
        loaded = true;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        if (result == null) {
            return;
        }
        try {
            // If parsing throws, apply is never reached and loaded stays false.
            controller.apply(ExperimentRequestSet.fromJson(result, context), url, null, false);
            loaded = true;
        } catch (JSONException e) {
            Log2.warn(TAG, "config unreadable", e);
        }
    }

    @Override
    public void onFailure() {
    }
}
