/*
 * Turns a string into a T; implementations may throw JSONException on text they cannot parse.
 */
package com.apptimize;

import org.json.JSONException;

/* Parses a stored setting's text into its value */
public interface ValueParser<T> {
    T parse(String value) throws JSONException;
}
