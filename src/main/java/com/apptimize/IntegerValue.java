package com.apptimize;

public class IntegerValue extends Event {
    static final String TYPE = "int";

    IntegerValue(String key, Integer value, boolean usesDefault, ValueKind kind, ValueScope scope) {
        super(key, value, usesDefault, kind, scope);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
