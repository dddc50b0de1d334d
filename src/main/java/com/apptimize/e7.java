package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class e7 implements ActivityTask
{
    e7(EventReporterListener owner, JSONObject data)
    {
        this.setWysiwygData = data;
        this.this$1 = owner;
    }

    @Override
    public void onActivity(Activity activity)
    {
        this$1.setWysiwygData(activity, setWysiwygData);
    }

    final JSONObject setWysiwygData;
    final EventReporterListener this$1;

}
