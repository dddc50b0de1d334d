/*
 * Base for a keyed value of a variant. It keeps the key, the value, whether the default was used,
 * and an optional kind and scope, and serializes them to JSON with a type tag that each subclass
 * supplies.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A value the user is enrolled in, looked up by its key.
public abstract class Event extends VariantKeys {
    static final String KEY_FIELD = "key";
    static final String TYPE_FIELD = "type";
    static final String VALUE_FIELD = "value";
    static final String USES_DEFAULT_FIELD = "usesDefault";
    static final String KIND_FIELD = "kind";
    static final String SCOPE_FIELD = "scope";

    private final String key;
    private final Object value;
    private final boolean usesDefault;
    final ValueKind kind;
    final ValueScope scope;

    Event(String key, Object value, boolean usesDefault, ValueKind kind, ValueScope scope) {
        this.key = key;
        this.value = value;
        this.usesDefault = usesDefault;
        this.kind = kind;
        this.scope = scope;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public boolean usesDefault() {
        return usesDefault;
    }

    public abstract String getType();

    /**
     * Key, type, value and usesDefault are always written. Kind and scope are written by their
     * enum names only when they are set, so readers must treat them as optional.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_FIELD, key);
        json.put(TYPE_FIELD, getType());
        // With org.json, putting a null value removes the key, so a null value leaves no "value"
        // field.
        json.put(VALUE_FIELD, value);
        json.put(USES_DEFAULT_FIELD, usesDefault);
        if (kind != null) {
            json.put(KIND_FIELD, kind.name());
        }
        if (scope != null) {
            json.put(SCOPE_FIELD, scope.name());
        }
        return json;
    }
}
