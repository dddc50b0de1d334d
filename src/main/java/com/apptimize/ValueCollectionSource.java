/*
 * A ValueSource that keeps the caller's ConfigEntry list, not a copy, next to its timestamp and
 * hands the same list back as an Iterable.
 */
package com.apptimize;

import java.util.List;

class ValueCollectionSource extends ValueSource {
    private final List<ConfigEntry> entries;

    ValueCollectionSource(long timestamp, List<ConfigEntry> entries) {
        super(timestamp);
        this.entries = entries;
    }

    Iterable<ConfigEntry> getEntries() {
        return entries;
    }
}
