/*
 * Builds a SyncState with code 0 and an empty field map, so the record holds only the stamp values
 * copied from the builder.
 */
package com.apptimize;

import java.util.Collections;

/* Base of the self-typed builders of events that carry only their stamp */
abstract class StampOnlyEvent<T extends StampOnlyEvent<T>> extends TimedEvent<T, SyncState> {
    @Override
    public SyncState build() {
        return new SyncState(this, 0, Collections.<String, Object>emptyMap());
    }
}
