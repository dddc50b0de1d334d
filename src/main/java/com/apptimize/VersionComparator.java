/*
 * Holds one map of named components, and compare checks each of them against the other
 * comparator's map.
 */
package com.apptimize;

import java.util.Map;

// Compares version maps (component name -> value): 0 when every component of this one
// is found in the other, -1 otherwise.
class VersionComparator {
    private final Map<String, Object> components;

    VersionComparator(Map<String, Object> components) {
        this.components = components;
    }

    int compare(VersionComparator other, ComparisonOptions options) {
        for (Map.Entry<String, Object> entry : components.entrySet()) {
            Object theirs = other.components.get(entry.getKey());
            // A missing or null component fails at once. String.valueOf compares values as text,
            // so Integer 2 becomes "2", and components that only the other map has are ignored.
            if (theirs == null || !options.matches(String.valueOf(entry.getValue()), String.valueOf(theirs))) {
                return -1;
            }
        }
        return 0;
    }
}
