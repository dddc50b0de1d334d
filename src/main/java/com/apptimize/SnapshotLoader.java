/*
 * loadItem turns stored JSON text into a CacheItem, and load wraps that item in a Snapshot whose
 * value maps and id sets are empty; both return null instead of throwing when nothing usable is
 * stored.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Rebuilds state from the stored text of a work queue.
class SnapshotLoader {
    private static final String TAG = SnapshotLoader.class.getSimpleName();

    static CacheItem loadItem(String stored, AppContext context) {
        // Null or empty text means nothing was stored.
        if (stored == null || stored.length() == 0) {
            return null;
        }
        try {
            return CacheItem.fromJson(new JSONObject(stored), context);
        } catch (JSONException e) {
            Log2.error(TAG, "stored state unreadable", e);
            return null;
        }
    }

    // A snapshot of a stored config that hands out no values (one without experiments).
    static Snapshot load(String stored, AppContext context) {
        CacheItem item = loadItem(stored, context);
        if (item == null) {
            return null;
        }
        // A null request list becomes an empty list, so the Snapshot's images field is never null.
        List<ImageRequest> images = item.getRequest().getRequests();
        return new Snapshot(item, new HashMap<String, Event>(), new HashMap<String, Event>(),
                new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(),
                images == null ? Collections.<ImageRequest>emptyList() : images);
    }
}
