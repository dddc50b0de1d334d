/*
 * Contract for receiving an Android Activity through attachActivity, plus a separate clear call.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener2 {

    void clear();

    void attachActivity(Activity activity);

}
