/*
 * Parses one experiment from JSON into a node of the config walk. Its own values come first among
 * its children and its variants after, and its conditions and pending lists feed the targeting
 * check through TrackedItems.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One experiment of a config: its targeting, its own (default) values and its variants.
public class Decision implements Node, TrackedItems {
    private final long id;
    private final String name;
    /**
     * Null when the JSON has no startTime.
     */
    private final Long startTime;
    private final List<TrackedItem> conditions;
    private final List<TrackedItem> pending;
    private final List<VariantKeys> values;
    private final List<Variant> variants;

    private Decision(long id, String name, Long startTime, List<TrackedItem> conditions, List<TrackedItem> pending,
                     List<VariantKeys> values, List<Variant> variants) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.conditions = conditions;
        this.pending = pending;
        this.values = values;
        this.variants = variants;
    }

    static Decision fromJson(JSONObject json, AppContext context) throws JSONException {
        List<Variant> variants = new ArrayList<>();
        JSONArray array = json.optJSONArray("variants");
        for (int i = 0; array != null && i < array.length(); i++) {
            variants.add(Variant.fromJson(array.getJSONObject(i), context));
        }
        // id and name are required and throw JSONException when absent; variants, conditions,
        // pending and values may all be missing.
        return new Decision(json.getLong("id"), json.getString("name"),
                json.has("startTime") ? json.getLong("startTime") : null,
                ExperimentRequestSet.parseConditions(json.optJSONArray("conditions"), context),
                ExperimentRequestSet.parseConditions(json.optJSONArray("pending"), context),
                parseValues(json.optJSONArray("values"), context), variants);
    }

    /**
     * Drops entries for which VariantKeys.parse returns null, so three entries with one null
     * result give a list of two; a null array gives an empty list.
     */
    static List<VariantKeys> parseValues(JSONArray array, AppContext context) throws JSONException {
        List<VariantKeys> values = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            VariantKeys value = VariantKeys.parse(array.getJSONObject(i), context);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<Node> children() {
        // Values come before variants: Config yields this decision while walking the values, then
        // null once the walk enters a variant.
        List<Node> children = new ArrayList<Node>(values);
        children.addAll(variants);
        // A new list on every call, so callers may change it freely.
        return children;
    }

    @Override
    public List<TrackedItem> getItems() {
        return conditions;
    }

    @Override
    public List<TrackedItem> getPending() {
        return pending;
    }

    String getName() {
        return name;
    }

    // The experiment id, which orders and keys its values.
    Long getId() {
        // Boxes the primitive id, so the result is never null.
        return id;
    }

    Long getStartTime() {
        return startTime;
    }

    List<Variant> getVariants() {
        return variants;
    }
}
