package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    void onEventReceived(LifecycleCallback event);

    void onActivity(Activity activity);
}
