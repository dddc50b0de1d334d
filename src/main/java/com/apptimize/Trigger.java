/*
 * An immutable pair of a type string and an untyped event object. Both are returned exactly as
 * given, null included.
 */
package com.apptimize;

// An event to dispatch when something of the given type happens on a view.
public class Trigger {
    private final String type;
    private final Object event;

    public Trigger(String type, Object event) {
        this.type = type;
        this.event = event;
    }

    public String getType() {
        return type;
    }

    public Object getEvent() {
        return event;
    }
}
