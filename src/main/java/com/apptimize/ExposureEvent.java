package com.apptimize;

// A code block: the value is the name of the test method to run.
public class ExposureEvent extends Event {
    static final String TYPE = "code";

    ExposureEvent(String key, String value, boolean usesDefault, ValueKind kind, ValueScope scope) {
        super(key, value, usesDefault, kind, scope);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getMethodName() {
        return (String) getValue();
    }
}
