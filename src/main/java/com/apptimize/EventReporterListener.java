/*
 * Maps each dashboard command to work on the current Activity. Preview and apply run a
 * WysiwygDataTask, capture and refresh send a screenshot, and highlight and select only remember
 * the request for inspect to return.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/* Carries out the dashboard's editor commands on the app's current Activity (without method hooks) */
class EventReporterListener implements EventListener {
    private static final String TAG = EventReporterListener.class.getSimpleName();
    private final EventReporter eventReporter;
    private final ActivityHost activityHost;
    private final ScreenshotCapturer capturer;
    /**
     * Volatile, so that a selection stored on one thread is seen by inspect on another.
     */
    private volatile JSONObject selection;

    EventReporterListener(EventReporter eventReporter, ActivityHost activityHost) {
        this.eventReporter = eventReporter;
        this.activityHost = activityHost;
        this.capturer = new ScreenshotCapturer(eventReporter);
    }

    // Sends the current screen again.
    @Override
    public void refresh() {
        capture(null);
    }

    @Override
    public void preview(JSONObject request) {
        activityHost.runWithActivity(new WysiwygDataTask(this, request));
    }

    @Override
    public void highlight(JSONObject request) {
        // highlight and select both just store the request; neither changes the screen.
        selection = request;
    }

    @Override
    public void select(JSONObject request) {
        selection = request;
    }

    @Override
    public void capture(JSONObject request) {
        // The request is ignored: every capture sends the whole screen, with an empty JSONArray
        // passed to the capturer.
        activityHost.runWithActivity(activity -> capturer.capture(activity, new JSONArray()));
    }

    @Override
    public void apply(JSONObject request) {
        activityHost.runWithActivity(new WysiwygDataTask(this, request));
    }

    // Answers with the selected element, as the dashboard last selected it.
    @Override
    public void inspect(JSONObject request) {
        // When nothing has been selected yet, the inspect request itself is echoed back.
        eventReporter.send(selection != null ? selection : request);
    }

    // The changes reach the views through the method hooks; without them they are logged.
    void setWysiwygData(Activity activity, JSONObject data) {
        // String.valueOf keeps a null event from throwing here.
        Log2.debug(TAG, String.valueOf(PropertyChange.fromJson(data).getEvent()));
    }
}
