package com.apptimize;

import java.util.List;

// The value objects ValueExtractor built from one config value, under its id, code key and path key.
class ExtractedValues {
    final ValueKind kind;
    final ValueScope scope;
    final long id;
    final Object source;
    final String codeKey;
    final String pathKey;
    private final List<VariantKeys> values;
    final Object extra;

    ExtractedValues(ValueKind kind, ValueScope scope, long id, Object source, String codeKey, String pathKey,
            List<VariantKeys> values, Object extra) {
        this.kind = kind;
        this.scope = scope;
        this.id = id;
        this.source = source;
        this.codeKey = codeKey;
        this.pathKey = pathKey;
        this.values = values;
        this.extra = extra;
    }

    List<VariantKeys> getValues() {
        return values;
    }
}
