package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* The event logs started in this process */
class ListenerRegistry {
    final List<EventSync> syncs = new CopyOnWriteArrayList<>();

    void register(EventSync sync) {
        syncs.add(sync);
    }
}
