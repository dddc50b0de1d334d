/*
 * Keeps one CacheItem in memory and writes every change back to the queue as JSON text. The item
 * is loaded lazily on the first getItem, or at construction when loadNow is set. All access is
 * synchronized on the instance.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Holds one CacheItem and keeps it in its work queue's storage.
public class CacheState {
    private static final String TAG = CacheState.class.getSimpleName();
    private final WorkQueue queue;
    private final AppContext context;
    private CacheItem item;
    private boolean loaded;

    public CacheState(WorkQueue queue, AppContext context, boolean loadNow) {
        this.queue = queue;
        this.context = context;
        if (loadNow) {
            refresh();
        }
    }

    public synchronized CacheItem getItem() {
        if (!loaded) {
            refresh();
        }
        return item;
    }

    public synchronized void store(CacheItem newItem) {
        item = newItem;
        loaded = true;
        try {
            // A null item is written as null, so reset clears the stored copy too.
            queue.write(newItem == null ? null : newItem.toJson().toString());
        } catch (JSONException e) {
            // On a serialization failure the new item stays in memory while storage keeps the old
            // text, and a later refresh reloads that old text.
            Log2.error(TAG, "state not saved", e);
            context.getErrorReporter().report(ErrorCode.SERIALIZATION_FAILED, e);
        }
    }

    // Reloads the item from storage.
    public synchronized void refresh() {
        loaded = true;
        item = SnapshotLoader.loadItem(queue.read(), context);
    }

    public synchronized void reset() {
        store(null);
    }
}
