/*
 * Activity task that passes the Activity it is given, together with the stored JSON data, to the
 * owner's setWysiwygData.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygDataTask implements ActivityTask
{
    WysiwygDataTask(EventReporterListener owner, JSONObject data)
    {
        this.data = data;
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity)
    {
        owner.setWysiwygData(activity, data);
    }

    final JSONObject data;
    final EventReporterListener owner;

}
