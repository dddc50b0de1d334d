package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A trigger read from a JSON description; subclasses hold its values.
public abstract class ExperimentTrigger {
    protected ExperimentTrigger(JSONObject json) {
    }

    public void writeFields(JSONObject json) throws JSONException {
    }

    public abstract void serialize(JSONObject json) throws JSONException;

    public abstract String getFirst();

    public abstract String getSecond();

    void prepare() {
    }
}
