/*
 * The constructor stores the seven references as given and the getters return them directly, so
 * callers share the same maps and sets and can change them. getExperiments is the one derived view
 * and builds a new ExperimentEntry list from ids on every call.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The result of applying a config: the values handed out (by key), the hidden ones, the variant id of each key,
// the applied variant ids, the supported keys and the images needed.
public class Snapshot {
    private final CacheItem item;
    private final Map<String, Event> events;
    private final Map<String, Event> hiddenEvents;
    private final Map<String, Long> ids;
    private final Set<Long> experimentIds;
    private final Set<String> featureKeys;
    private final List<ImageRequest> images;

    Snapshot(CacheItem item, Map<String, Event> events, Map<String, Event> hiddenEvents, Map<String, Long> ids,
             Set<Long> experimentIds, Set<String> featureKeys, List<ImageRequest> images) {
        this.item = item;
        this.events = events;
        this.hiddenEvents = hiddenEvents;
        this.ids = ids;
        this.experimentIds = experimentIds;
        this.featureKeys = featureKeys;
        this.images = images;
    }

    public CacheItem getItem() {
        return item;
    }

    public Map<String, Event> getEvents() {
        return events;
    }

    public Map<String, Event> getHiddenEvents() {
        return hiddenEvents;
    }

    public Map<String, Long> getIds() {
        return ids;
    }

    public Set<Long> getExperimentIds() {
        return experimentIds;
    }

    public Set<String> getFeatureKeys() {
        return featureKeys;
    }

    /**
     * Entries follow the iteration order of ids; for example, ids {"home" -> 7} gives one
     * ExperimentEntry("home", 7), and an empty map gives an empty list.
     */
    public List<ExperimentEntry> getExperiments() {
        List<ExperimentEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Long> entry : ids.entrySet()) {
            entries.add(new ExperimentEntry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }
}
