/*
 * Collects named fields for one event and builds a SyncState from them with the event's code. Each
 * with method stores one field and returns the builder, so the calls chain; calling the same one
 * twice overwrites the earlier value.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* Builds the events EventSync logs; the factories give it the kind of event (its code) */
class EventBuilder extends TimedEvent<EventBuilder, SyncState> {
    private final int code;
    private final Map<String, Object> fields = new HashMap<>();

    EventBuilder(int code) {
        this.code = code;
    }

    @Override
    protected EventBuilder self() {
        return this;
    }

    @Override
    public SyncState build() {
        return new SyncState(this, code, fields);
    }

    EventBuilder withName(String name) {
        fields.put("name", name);
        return this;
    }

    EventBuilder withType(AttributeType type) {
        fields.put("type", type.getKey());
        return this;
    }

    EventBuilder withAttributes(Map<String, Object> attributes) {
        // A null map is stored as a null field rather than left out. A non-null map is copied, so
        // later changes by the caller don't reach the event.
        fields.put("attributes", attributes != null ? new HashMap<>(attributes) : null);
        return this;
    }

    EventBuilder withTime(long time) {
        fields.put("time", time);
        return this;
    }

    EventBuilder withLimit(int limit) {
        fields.put("limit", limit);
        return this;
    }

    EventBuilder withIds(Set<Long> ids) {
        // The set is copied into a list, so its iteration order becomes the stored order; a null
        // set throws a NullPointerException.
        fields.put("ids", new ArrayList<>(ids));
        return this;
    }

    EventBuilder withSource(String source) {
        fields.put("source", source);
        return this;
    }

    EventBuilder withItems(List<ViewDescriptor> items) {
        fields.put("items", ViewDescriptor.serialize(items));
        return this;
    }
}
