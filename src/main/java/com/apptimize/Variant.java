/*
 * Represents one experiment variant parsed from JSON: a numeric id, a name, two lists of targeting
 * items (conditions and pending) and the values the variant assigns. As a Node in the config tree,
 * a Visitor reaches it through accept and walks on to its values through children. Its targeting
 * lists are exposed through TrackedItems.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// One variant of an experiment: its targeting and the values it hands out.
public class Variant implements Node, TrackedItems {
    private final long id;
    private final String name;
    private final List<TrackedItem> conditions;
    private final List<TrackedItem> pending;
    private final List<VariantKeys> values;

    private Variant(long id, String name, List<TrackedItem> conditions, List<TrackedItem> pending,
                    List<VariantKeys> values) {
        this.id = id;
        this.name = name;
        this.conditions = conditions;
        this.pending = pending;
        this.values = values;
    }

    /**
     * id and name are required and throw JSONException when absent. conditions, pending and values
     * use optJSONArray, so a missing array reaches the parse helpers as null.
     */
    static Variant fromJson(JSONObject json, AppContext context) throws JSONException {
        return new Variant(json.getLong("id"), json.getString("name"),
                ExperimentRequestSet.parseConditions(json.optJSONArray("conditions"), context),
                ExperimentRequestSet.parseConditions(json.optJSONArray("pending"), context),
                Decision.parseValues(json.optJSONArray("values"), context));
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<Node> children() {
        return new ArrayList<Node>(values);
    }

    @Override
    public List<TrackedItem> getItems() {
        return conditions;
    }

    @Override
    public List<TrackedItem> getPending() {
        return pending;
    }

    long getId() {
        return id;
    }

    String getName() {
        return name;
    }
}
