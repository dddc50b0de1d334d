/*
 * Receives lifecycle callbacks to register and activities to report.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    void addCallback(LifecycleCallback callback);

    void onActivity(Activity activity);
}
