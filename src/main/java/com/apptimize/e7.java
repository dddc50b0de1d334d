package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class e7 implements cc
{
    e7(se owner, JSONObject data)
    {
        this.setWysiwygData = data;
        this.this$1 = owner;
    }

    @Override
    public void a(Activity activity)
    {
        or.access$3600(this$1.this$0, activity, setWysiwygData);
    }

    final JSONObject setWysiwygData;
    final se this$1;

}
