/*
 * getKey lower-cases the name with Locale.US, so the key does not change with the device language.
 * VIEW_EVENT gives "view_event" and the prefix "view_event:", while STANDARD's prefix is empty.
 */
package com.apptimize;

import java.util.Locale;

/* The kind of an event the app or the SDK records */
public enum AttributeType {
    STANDARD,
    INTERNAL,
    SYSTEM,
    VIEW_EVENT,
    INTERACTION_EVENT;

    String getKey() {
        return name().toLowerCase(Locale.US);
    }

    /* Prefix of the metric an event of this kind counts under; standard events count under their own name */
    String getV3Prefix() {
        return this == STANDARD ? "" : getKey() + ":";
    }
}
