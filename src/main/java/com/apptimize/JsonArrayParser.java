package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class JsonArrayParser implements ValueParser<JSONArray> {
    @Override
    public JSONArray parse(String value) throws JSONException {
        return new JSONArray(value);
    }
}
