/*
 * capture runs on the main thread: it records the Activity and view tree in fields, draws the
 * decor view into a full-size bitmap and passes it to a one-thread executor through
 * CaptureRunnable. buildScreenshotEvent crops that bitmap to the rectangle differ reports and
 * Base64-encodes it as PNG. Screenshot events and image requests both go out through the same
 * EventReporter.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The dashboard's screenshot job: draws the Activity's window, sends the region that changed since the
// last frame (PNG in Base64) with the view tree the caller gives, and asks the dashboard for editor images.
public class ScreenshotCapturer {
    private final EventReporter reporter;
    private final ExecutorService executor;
    BitmapDiffer differ;
    final RetryScheduler retryScheduler;
    int screenshotIndex;
    /**
     * These are the last arguments given to capture; the retry task reads them when it fires, so a
     * retry replays the most recent request.
     */
    private Activity activity;
    private JSONArray hierarchy;

    public ScreenshotCapturer(EventReporter reporter) {
        this.reporter = reporter;
        // With one worker thread, frames are encoded and sent one at a time, in the order they
        // were captured.
        this.executor = Executors.newSingleThreadExecutor(ThreadPools.daemon());
        this.differ = new BitmapDiffer();
        this.retryScheduler = new RetryScheduler(new Runnable() {
            @Override
            public void run() {
                capture(activity, hierarchy);
            }
        });
    }

    // On the main thread: draws the window now, encodes and sends it in the background.
    public void capture(Activity activity, JSONArray hierarchy) {
        this.activity = activity;
        this.hierarchy = hierarchy;
        View root = activity.getWindow().getDecorView();
        // A decor view with zero width or height has nothing to draw yet; for example, a 0x1920
        // view is tried again 200 ms later, and a newer call cancels that pending retry.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            retryScheduler.scheduleRetry(200L);
            return;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 window needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        executor.execute(new CaptureRunnable(this, activity, bitmap, hierarchy));
    }

    static void handleScreenshot(ScreenshotCapturer capturer, Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean fullFrame) {
        if (activity.isFinishing()) {
            return;
        }
        new ScreenshotTask(capturer, bitmap, hierarchy).run();
    }

    // Returns null when nothing changed since the previous frame.
    JSONObject buildScreenshotEvent(Bitmap bitmap, BitmapDiffer differ, int index, JSONArray hierarchy) throws ScreenshotException {
        // Only the changed rectangle is encoded; for example, left 10, top 20, right 110, bottom
        // 220 yields a 100x200 crop.
        Rect changed = differ.diff(bitmap);
        if (changed == null) {
            return null;
        }
        try {
            Bitmap region = Bitmap.createBitmap(bitmap, changed.left, changed.top, changed.width(), changed.height());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Base64OutputStream out = new Base64OutputStream(bytes, Base64.ENCODE);
            region.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            JSONObject event = new JSONObject();
            // The array keeps a fixed order: index, the rectangle as left top right bottom (here
            // "10 20 110 220"), the Base64 text, then the hierarchy.
            event.put("", new JSONArray().put(index).put(changed.flattenToString()).put(bytes.toString()).put(hierarchy));
            return event;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            throw new ScreenshotException(e);
        }
    }

    void sendScreenshotEvent(JSONObject event) {
        reporter.send(event);
    }

    // Asks the dashboard for the image at uri; it answers through ViewUtils.handleResponse.
    public void requestImage(URI uri) {
        try {
            reporter.send(new JSONObject().put("", uri.toString()));
        } catch (JSONException e) {
            Log2.warn(EventReporter.TAG, "", e);
        }
    }
}
