/*
 * Root of the value nodes in the config tree: leaves with no children that a Visitor reaches
 * through accept. The static helpers build keys of the form type:nested:name, trim a key back to
 * its name, and rebuild a stored value from JSON by its type field.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Base of the values a config hands out (variables, code blocks, images) and the helpers for their keys.
public abstract class VariantKeys implements Node {
    private static final char SEPARATOR = ':';

    static String buildKey(String type, String nestedType, String name) {
        // A null type gives an empty first part, so buildKey(null, null, "x") is ":x"; with a
        // nested type, buildKey("t", "n", "x") is "t:n:x".
        StringBuilder key = new StringBuilder(type == null ? "" : type).append(SEPARATOR);
        if (nestedType != null) {
            key.append(nestedType).append(SEPARATOR);
        }
        return key.append(name).toString();
    }

    // The name part of a key, for logs.
    static String formatKey(String key) {
        // lastIndexOf returns -1 when there is no separator, so the whole key comes back; "t:n:x"
        // gives "x".
        return key == null ? null : key.substring(key.lastIndexOf(SEPARATOR) + 1);
    }

    // Rebuilds a value from what Event.toJson wrote; null (logged) for a type it doesn't know.
    static VariantKeys parse(JSONObject json, AppContext context) throws JSONException {
        String key = json.getString(Event.KEY_FIELD);
        String type = json.getString(Event.TYPE_FIELD);
        boolean usesDefault = json.optBoolean(Event.USES_DEFAULT_FIELD);
        // valueOf throws IllegalArgumentException for a name that is not a constant, so only an
        // absent field yields a null kind or scope.
        ValueKind kind = json.has(Event.KIND_FIELD) ? ValueKind.valueOf(json.getString(Event.KIND_FIELD)) : null;
        ValueScope scope = json.has(Event.SCOPE_FIELD) ? ValueScope.valueOf(json.getString(Event.SCOPE_FIELD)) : null;
        if (ExposureEvent.TYPE.equals(type)) {
            return new ExposureEvent(key, json.getString(Event.VALUE_FIELD), usesDefault, kind, scope);
        } else if (StringExperimentValue.TYPE.equals(type)) {
            return new StringExperimentValue(key, json.getString(Event.VALUE_FIELD), usesDefault, kind, scope);
        } else if (IntegerValue.TYPE.equals(type)) {
            return new IntegerValue(key, json.getInt(Event.VALUE_FIELD), usesDefault, kind, scope);
        } else if (DoubleValue.TYPE.equals(type)) {
            return new DoubleValue(key, json.getDouble(Event.VALUE_FIELD), usesDefault, kind, scope);
        }
        Log2.warn(VariantKeys.class.getSimpleName(), "skipping a value of unknown type " + type);
        return null;
    }

    void addStylesTo(List styles) {
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<Node> children() {
        return java.util.Collections.emptyList();
    }
}
