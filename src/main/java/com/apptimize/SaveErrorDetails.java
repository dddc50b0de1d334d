/*
 * Ties a SettingsStore, the SettingEntry that failed and its JSONException together; toString
 * gives the entry handler's key, a space, then the exception's string form.
 */
package com.apptimize;

import org.json.JSONException;

/* What is reported when a setting could not be serialized */
class SaveErrorDetails {
    final SettingsStore store;
    final SettingEntry<?> entry;
    final JSONException exception;

    SaveErrorDetails(SettingsStore store, SettingEntry<?> entry, JSONException exception) {
        this.store = store;
        this.entry = entry;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return entry.handler.getKey() + ' ' + exception;
    }
}
