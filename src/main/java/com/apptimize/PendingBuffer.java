/*
 * Buffers events in memory and writes them to the database as one committed batch on flush. Once
 * the buffer is closed, new events are ignored.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/* Events logged but not yet moved to the event store */
class PendingBuffer {
    private static final String TAG = PendingBuffer.class.getSimpleName();
    private final WorkQueue queue;
    private final List<SyncState> pending = new ArrayList<>();
    private boolean closed;

    PendingBuffer(WorkQueue queue) {
        this.queue = queue;
    }

    synchronized void push(SyncState state) {
        if (!closed) {
            pending.add(state);
        }
    }

    synchronized void flush() {
        // An empty buffer opens no writer.
        if (pending.isEmpty()) {
            return;
        }
        EventWriter writer = queue.database().writer();
        try {
            flushTo(writer);
            writer.commit();
            // The buffer is cleared only after commit succeeds. If writing or committing throws,
            // the events stay for the next flush, and finally still closes the writer.
            pending.clear();
        } finally {
            writer.close();
        }
    }

    synchronized void flushTo(EventWriter writer) {
        for (SyncState state : pending) {
            try {
                writer.append(state.toJson());
            } catch (JSONException e) {
                // An event that fails to serialize is logged and skipped, and the clear after
                // commit then drops it.
                Log2.error(TAG, e.getMessage(), e);
            }
        }
    }

    synchronized void clear() {
        pending.clear();
    }

    synchronized int size() {
        return pending.size();
    }

    synchronized void close() {
        // Pending events are written before further pushes are refused. If flush throws, closed
        // stays false.
        flush();
        closed = true;
    }
}
