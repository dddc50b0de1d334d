/*
 * Builds immutable evaluation contexts. The attributes are the defaults overlaid by the user's
 * attributes, and the lookup context adds feature flags and bucket sets on top of those. Each with
 * method returns a new instance that shares the unchanged parts, so a context that has been handed
 * out is never altered. The environment starts as an empty Environment and is swapped in with
 * withEnvironment.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// What targeting conditions are evaluated against: the user's attributes and the config's environment.
public class EvalContext {
    private final Map<String, Object> attributes;
    private final Map<String, Object> context;
    private final int version;
    private final Environment environment;

    public EvalContext(VariantStore store, Map<String, Object> attributes, Map<String, Object> defaults,
                       Map<String, Boolean> flags, List<Map<String, Object>> history,
                       Map<String, Set<String>> buckets, long now, int version) {
        this(merge(defaults, attributes), flags, buckets, version);
    }

    private EvalContext(Map<String, Object> attributes, Map<String, Boolean> flags, Map<String, Set<String>> buckets,
                        int version) {
        this(attributes, contextOf(flags, buckets, attributes), version, new Environment());
    }

    private EvalContext(Map<String, Object> attributes, Map<String, Object> context, int version, Environment environment) {
        this.attributes = attributes;
        this.context = context;
        this.version = version;
        this.environment = environment;
    }

    /**
     * Copies base and then over into a new map, so over wins on a shared key. Either map may be
     * null, and the result is unmodifiable. For example, base {a:1, b:2} with over {b:3} gives
     * {a:1, b:3}.
     */
    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> over) {
        Map<String, Object> result = new HashMap<>();
        if (base != null) {
            result.putAll(base);
        }
        if (over != null) {
            result.putAll(over);
        }
        return Collections.unmodifiableMap(result);
    }

    // context values: the attributes, then the feature flags and the bucket sets by name
    private static Map<String, Object> contextOf(Map<String, Boolean> flags, Map<String, Set<String>> buckets,
                                                 Map<String, Object> attributes) {
        // Flags override attributes of the same name, and buckets override both.
        Map<String, Object> result = new HashMap<>(attributes);
        if (flags != null) {
            result.putAll(flags);
        }
        if (buckets != null) {
            result.putAll(buckets);
        }
        return Collections.unmodifiableMap(result);
    }

    EvalContext withEnvironment(Environment environment) {
        return new EvalContext(attributes, context, version, environment);
    }

    EvalContext withAttributes(Map<String, Object> extra) {
        // The extra entries are laid over both maps, so in the lookup they win over attributes,
        // flags and buckets of the same name.
        return new EvalContext(merge(attributes, extra), merge(context, extra), version, environment);
    }

    EvalContext withVersion(int version) {
        return new EvalContext(attributes, context, version, environment);
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    Lookup getLookup() {
        // Returns a new Lookup over the shared context map on every call.
        return new Lookup(context);
    }

    Environment getEnvironment() {
        return environment;
    }

    /**
     * Until withEnvironment is called, these three read a fresh Environment: empty lists, a null
     * base URL and the "UTF-8" encoding.
     */
    Map<String, Object> getLists() {
        return environment.getLists();
    }

    String getBaseUrl() {
        return environment.getBaseUrl();
    }

    String getEncoding() {
        return environment.getEncoding();
    }

    // the config version, appended to list URLs so that they change with the config
    int getVersion() {
        return version;
    }
}
