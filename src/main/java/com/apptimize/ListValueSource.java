package com.apptimize;

import java.util.List;

class ListValueSource extends ValueSource {
    private final List<ValueGroup> groups;

    ListValueSource(long timestamp, List<ValueGroup> groups) {
        super(timestamp);
        this.groups = groups;
    }

    Iterable<ValueGroup> getGroups() {
        return groups;
    }
}
