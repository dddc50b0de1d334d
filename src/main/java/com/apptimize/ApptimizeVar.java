/*
 * Each new instance registers itself with VariableRegistry from its constructor, so creating one
 * is enough to make it known.
 */
package com.apptimize;

// A dynamic variable of the app: its value comes from the enrolled variant, else the default.
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    public ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        // Called last, after every field is set, because this is handed out before the constructor
        // returns.
        VariableRegistry.register(this);
    }
}
