/*
 * Parses an experiment config from JSON into decisions, parameters, conditions and style rules,
 * and keeps the JSON itself for toJson. The image requests and the version go to the
 * ImageRequestSet base. As a Node it visits its decisions and then its parameters; conditions and
 * style rules are reached only through their getters. getValues flattens every decision's variants
 * into ResolvedValues.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// An experiment config: its experiments (decisions with their variants), SDK parameters,
// the conditions the whole config needs, style rules and the targeting environment.
public class ExperimentRequestSet extends ImageRequestSet implements Node {
    static final String EXPERIMENTS = "experiments";

    private final JSONObject json;
    private final List<Decision> decisions;
    private final List<Condition> parameters;
    private final List<TrackedItem> conditions;
    private final List<StyleRule> styleRules;

    private ExperimentRequestSet(JSONObject json, List<ImageRequest> requests, List<Decision> decisions,
                                 List<Condition> parameters, List<TrackedItem> conditions, List<StyleRule> styleRules) {
        // optInt gives 0 when the version is missing.
        super(json.optInt(VERSION), requests);
        this.json = json;
        this.decisions = decisions;
        this.parameters = parameters;
        this.conditions = conditions;
        this.styleRules = styleRules;
    }

    public static ExperimentRequestSet fromJson(JSONObject json, AppContext context) throws JSONException {
        List<Decision> decisions = new ArrayList<>();
        // The experiments array is required: without it getJSONArray throws and no request set is
        // built. The other arrays are optional and become empty lists.
        JSONArray array = json.getJSONArray(EXPERIMENTS);
        for (int i = 0; i < array.length(); i++) {
            decisions.add(Decision.fromJson(array.getJSONObject(i), context));
        }
        List<Condition> parameters = new ArrayList<>();
        array = json.optJSONArray("parameters");
        // Putting the null check in the loop condition ends the loop at once when the array is
        // missing.
        for (int i = 0; array != null && i < array.length(); i++) {
            parameters.add(Condition.fromJson(array.getJSONObject(i), context));
        }
        List<StyleRule> styleRules = new ArrayList<>();
        array = json.optJSONArray("styleRules");
        for (int i = 0; array != null && i < array.length(); i++) {
            styleRules.add(StyleRule.fromJson(array.getJSONObject(i), context));
        }
        return new ExperimentRequestSet(json, ImageRequest.fromJsonArray(json.optJSONArray(IMAGES)), decisions,
                parameters, parseConditions(json.optJSONArray("conditions"), context), styleRules);
    }

    static List<TrackedItem> parseConditions(JSONArray array, AppContext context) throws JSONException {
        List<TrackedItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(TrackedItem.parse(array.getJSONObject(i), context));
        }
        return items;
    }

    @Override
    JSONObject toJson() {
        return json;
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Each child's own result is ignored and the visit always returns true, so a child that
        // refuses doesn't stop its siblings.
        for (Node child : children()) {
            child.accept(visitor);
        }
        return true;
    }

    @Override
    public List<Node> children() {
        // A fresh list on every call, with decisions first, so visitors see every experiment
        // before any parameter; changing the list doesn't change the set.
        List<Node> children = new ArrayList<Node>(decisions);
        children.addAll(parameters);
        return children;
    }

    JSONObject getEnvironmentSpec() {
        // Null when the config has no environment object, which Environment.update treats as no
        // change.
        return json.optJSONObject("environment");
    }

    List<TrackedItem> getConditions() {
        return conditions;
    }

    List<StyleRule> getStyleRules() {
        return styleRules;
    }

    public List<Decision> getEntries() {
        return decisions;
    }

    @Override
    public List<String> getExperiments() {
        List<String> names = new ArrayList<>();
        for (Decision decision : decisions) {
            names.add(decision.getName());
        }
        return names;
    }

    // The experiment and variant names and ids of a variant id, or null.
    public ResolvedValue get(Long variantId) {
        // A linear scan over a newly built list of all variants; the first match wins.
        for (ResolvedValue value : getValues()) {
            if (value.getVariantId().equals(variantId)) {
                return value;
            }
        }
        return null;
    }

    public Collection<ResolvedValue> getValues() {
        // Built anew on each call, one entry per variant in decision order, each carrying its
        // decision's name, id and start time. For example, two decisions with 2 and 3 variants
        // give 5 values.
        List<ResolvedValue> values = new ArrayList<>();
        for (Decision decision : decisions) {
            for (Variant variant : decision.getVariants()) {
                values.add(new ResolvedValue(decision.getName(), decision.getId(), variant.getName(),
                        variant.getId(), decision.getStartTime()));
            }
        }
        return values;
    }
}
