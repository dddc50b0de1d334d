/*
 * An Event whose value is a Double; it is tagged with the type "double" when written to JSON.
 */
package com.apptimize;

public class DoubleValue extends Event {
    static final String TYPE = "double";

    DoubleValue(String key, Double value, boolean usesDefault, ValueKind kind, ValueScope scope) {
        super(key, value, usesDefault, kind, scope);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
