/*
 * An experiment value tagged with the type "string". getStringValue casts the stored value, so a
 * value that is not a String throws ClassCastException.
 */
package com.apptimize;

public class StringExperimentValue extends Event {
    static final String TYPE = "string";

    StringExperimentValue(String key, String value, boolean usesDefault, ValueKind kind, ValueScope scope) {
        super(key, value, usesDefault, kind, scope);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getStringValue() {
        return (String) getValue();
    }
}
