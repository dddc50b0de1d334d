/*
 * Parses one SDK parameter entry from JSON and serves it as a leaf node of the config walk. Its
 * conditions and pending lists feed the targeting checks through TrackedItems, and appliesTo
 * filters it by app key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// An SDK parameter of a config, with its targeting and the app keys it is meant for (all when none).
public class Condition implements Node, TrackedItems {
    /**
     * The raw JSON value from opt, so it can be any JSON type, or null when the key is absent.
     */
    private final Object parameter;
    private final List<String> appKeys;
    private final List<TrackedItem> conditions;
    private final List<TrackedItem> pending;

    private Condition(Object parameter, List<String> appKeys, List<TrackedItem> conditions, List<TrackedItem> pending) {
        this.parameter = parameter;
        this.appKeys = appKeys;
        this.conditions = conditions;
        this.pending = pending;
    }

    static Condition fromJson(JSONObject json, AppContext context) throws JSONException {
        List<String> appKeys = new ArrayList<>();
        JSONArray array = json.optJSONArray("appKeys");
        for (int i = 0; array != null && i < array.length(); i++) {
            appKeys.add(array.getString(i));
        }
        // The lists are kept as given, not copied; absent arrays go to parseConditions as null.
        return new Condition(json.opt("parameter"), appKeys,
                ExperimentRequestSet.parseConditions(json.optJSONArray("conditions"), context),
                ExperimentRequestSet.parseConditions(json.optJSONArray("pending"), context));
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<Node> children() {
        // A leaf: the walk never descends below a parameter.
        return Collections.emptyList();
    }

    @Override
    public List<TrackedItem> getItems() {
        return conditions;
    }

    @Override
    public List<TrackedItem> getPending() {
        return pending;
    }

    Object getParameter() {
        return parameter;
    }

    /**
     * An empty key list means every app; with ["a"], appliesTo("b") is false.
     */
    boolean appliesTo(String appKey) {
        return appKeys.isEmpty() || appKeys.contains(appKey);
    }
}
