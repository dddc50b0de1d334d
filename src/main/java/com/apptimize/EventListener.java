/*
 * Callbacks for the dashboard's commands; every one but refresh receives the command's JSON
 * request.
 */
package com.apptimize;

import org.json.JSONObject;

// Takes the dashboard's editor commands from EventReporter.
public interface EventListener {
    void refresh();

    void preview(JSONObject request);

    void highlight(JSONObject request);

    void select(JSONObject request);

    void capture(JSONObject request);

    void apply(JSONObject request);

    void inspect(JSONObject request);
}
