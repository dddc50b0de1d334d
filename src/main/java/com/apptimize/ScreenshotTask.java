/*
 * Builds one screenshot event from a captured bitmap and view hierarchy and sends it, advancing
 * the owner's index only after a send.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotTask implements Runnable {
    final ScreenshotCapturer owner;
    final Bitmap                   shotBitmap;
    final JSONArray                viewHierarchy;

    ScreenshotTask(ScreenshotCapturer owner, Bitmap shotBitmap,
                   JSONArray viewHierarchy) {
        this.owner = owner;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            int nextIndex = owner.screenshotIndex + 1;
            JSONObject event = owner.buildScreenshotEvent(shotBitmap, owner.differ,
                    nextIndex, viewHierarchy);

            // A null event sends nothing and leaves the index unchanged, so the next attempt
            // reuses the same number.
            if (event != null) {
                owner.sendScreenshotEvent(event);
                owner.screenshotIndex = nextIndex;
            }

        } catch (ScreenshotException e) {
            // A failed build schedules a retry with a delay of 200, and the index stays unchanged.
            owner.retryScheduler.scheduleRetry(200L);
        }

    }
}
