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
            int screenshotTimestamp = owner.screenshotIndex + 1;
            JSONObject editScreenEventProperties = owner.buildScreenshotEvent(shotBitmap, owner.captureState,
                    screenshotTimestamp, viewHierarchy);

            if (editScreenEventProperties != null) {
                owner.sendScreenshotEvent(editScreenEventProperties);
                owner.screenshotIndex = screenshotTimestamp;
            }

        } catch (ScreenshotException e) {
            owner.retryScheduler.scheduleRetry(200L);
        }

    }
}
