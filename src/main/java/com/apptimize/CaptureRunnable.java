/*
 * Holds a capturer, an activity, a bitmap and a view hierarchy for a later screenshot step. When
 * run, it passes all four unchanged to ScreenshotCapturer.handleScreenshot with a final argument
 * of false, on whatever thread runs the task.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class CaptureRunnable implements Runnable
{
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenshotCapturer capturer;

    CaptureRunnable(final ScreenshotCapturer capturer, final Activity activity, final Bitmap shotBitmap, final JSONArray viewHierarchy) {
        this.capturer = capturer;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        ScreenshotCapturer.handleScreenshot(this.capturer, this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
