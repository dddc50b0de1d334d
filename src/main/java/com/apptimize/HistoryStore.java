package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* The history entries that targeting conditions are evaluated against */
public class HistoryStore {
    private final List<Map<String, Object>> entries = new ArrayList<>();

    synchronized void add(Map<String, Object> entry) {
        entries.add(entry);
    }

    synchronized List<Map<String, Object>> getEntries() {
        return new ArrayList<>(entries);
    }
}
