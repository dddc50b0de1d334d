/*
 * A leaf Node in the config tree, built from JSON by fromJson. A visitor reaches it through
 * accept, and it reports no children. It holds two condition lists, an image request and an
 * optional raw style value.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Images a config needs when any match condition or all required conditions hold.
public class StyleRule implements Node {
    private final List<TrackedItem> matchConditions;
    private final List<TrackedItem> requiredConditions;
    private final ImageRequest request;
    private final Object style;

    private StyleRule(List<TrackedItem> matchConditions, List<TrackedItem> requiredConditions,
                      ImageRequest request, Object style) {
        this.matchConditions = matchConditions;
        this.requiredConditions = requiredConditions;
        this.request = request;
        this.style = style;
    }

    static StyleRule fromJson(JSONObject json, AppContext context) throws JSONException {
        // The match and required arrays are optional, so parseConditions is passed null when one
        // is absent. The request object is mandatory, so a missing one throws JSONException. The
        // style is kept as raw JSON and is null when absent.
        return new StyleRule(ExperimentRequestSet.parseConditions(json.optJSONArray("match"), context),
                ExperimentRequestSet.parseConditions(json.optJSONArray("required"), context),
                new ImageRequest(json.getJSONObject("request")), json.opt("style"));
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Returns whatever the visitor returns for this rule.
        return visitor.accept(this);
    }

    @Override
    public List<Node> children() {
        // The empty list is immutable, so callers cannot add children to it.
        return Collections.emptyList();
    }

    List<TrackedItem> getMatchConditions() {
        return matchConditions;
    }

    List<TrackedItem> getRequiredConditions() {
        return requiredConditions;
    }

    ImageRequest getRequest() {
        return request;
    }

    Object getStyle() {
        return style;
    }
}
