/*
 * getValue may throw JSONException; SaveErrorDetails carries such a failure together with the
 * handler's key.
 */
package com.apptimize;

import org.json.JSONException;

/* One setting that SettingsStore keeps: its key, and how its value is read and set */
public interface SettingHandler<T> {
    String getKey();

    void setValue(T value);

    boolean shouldClear();

    Object getValue() throws JSONException;
}
