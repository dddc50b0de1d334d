/*
 * Only SYSTEM has a prefix, so getQualifiedKey turns "os" into "system.os" and leaves keys of the
 * other scopes as they are.
 */
package com.apptimize;

/* The scopes attributes are set in; SYSTEM attributes are qualified by a prefix in the merged map */
public enum AttributeScope {
    USER(null),
    OVERRIDE(null),
    STORED(null),
    SYSTEM("system.");

    private final String prefix;

    AttributeScope(String prefix) {
        this.prefix = prefix;
    }

    String getQualifiedKey(String key) {
        return prefix != null ? prefix + key : key;
    }

    /* The key without this scope's prefix, or null if the key is not qualified by this scope */
    String getUnqualifiedKey(String qualifiedKey) {
        // Scopes with no prefix always answer null; for SYSTEM, "system.os" gives "os" and "os"
        // gives null.
        if (prefix == null || qualifiedKey == null || !qualifiedKey.startsWith(prefix)) {
            return null;
        }
        return qualifiedKey.substring(prefix.length());
    }
}
