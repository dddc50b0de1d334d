/*
 * A unit of work that ActivityTaskQueue holds until one Activity is handed to it.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityTask {
    void onActivity(Activity activity);
}
