package com.apptimize;

import org.json.JSONObject;

/* Something that is represented by a JSON object */
abstract class JsonBase {
    public abstract JSONObject getJson();
}
