package com.apptimize;

import java.util.Collections;

/* Base of the self-typed builders of events that carry only their stamp */
abstract class el<T extends el<T>> extends TimedEvent<T, SyncState> {
    @Override
    public SyncState a() {
        return new SyncState(this, 0, Collections.<String, Object>emptyMap());
    }
}
