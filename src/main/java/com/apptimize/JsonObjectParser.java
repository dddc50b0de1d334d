package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonObjectParser implements ValueParser<JSONObject> {
    @Override
    public JSONObject parse(String value) throws JSONException {
        return new JSONObject(value);
    }
}
