/*
 * Turns app events into ordered, persisted sync records and reconciles them after each server
 * response. Entry points such as track, record and acknowledge build an event, and submit or
 * resubmit stamps it with a strictly increasing timestamp and a fresh id. enqueue then hands it to
 * the executor, and handle, reached through the static handleEvent, gives it a sequence number on
 * the core thread, applies the 1000-event cap and stores it through pendingBuffer and storage.
 * peekBatch reads everything stored for sending, and handleResponse writes the sent events back
 * through a writer, adds a response record and flushes the buffer in the same transaction.
 * sequence, lastTimestamp, count and serverState are shared state guarded by the instance monitor
 * and reloaded from the database by the constructor.
 */
package com.apptimize;

import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSync {
    private static final String TAG;

    /* Wall-clock time at which the device booted */
    private static final long bootTimeOffset;

    private final WorkQueue dbProvider;

    private final SyncConfig config;

    private final EventStorage storage;

    private final TaskExecutor executor;

    final AppContext core;

    private final PendingBuffer pendingBuffer;

    SettingsStore2 settings;

    /**
     * Set by shutdown; submit, resubmit, handle and recordClockJump return early once it is true.
     */
    private volatile boolean stopped = false;

    /**
     * Highest timestamp handed out so far; assignTimestamp keeps every new timestamp above it.
     */
    private long lastTimestamp;

    /**
     * Last sequence number assigned; assignSequence gives the next event this value plus one.
     */
    private long sequence;

    /**
     * Sequence value loaded at construction, included in anomaly reports for comparison with the
     * current counter.
     */
    private long initialSequence;

    /**
     * True when the most recently enqueued event's state code is 14; upload consults it.
     */
    private boolean flagged = false;

    /**
     * Recreated by each scheduleReady call before ReadyTask starts, and counted down once by
     * markReady.
     */
    CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Last server state recorded; verifyServerState compares new states against it.
     */
    private Map<String, Object> serverState;

    /**
     * Number of events counted as stored or buffered; handle and handleResponse cap it at 1000.
     */
    private int count;

    /**
     * Text constants filled once by decode in the static initializer and used by index as log
     * messages, map keys, a header name and a date pattern.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("")
        };
        TAG = EventSync.class.getSimpleName();
        // Subtracting the time since boot from the current wall time gives the boot instant, e.g.
        // wall 1,000,000 minus elapsed 400,000 gives 600,000.
        bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * When nothing is stored, sequence, lastTimestamp and count stay 0 and serverState stays null.
     * registry.register runs last, after the state is loaded.
     */
    public EventSync(WorkQueue dbProvider, SyncConfig config, EventStorage storage, ListenerRegistry registry, AppContext core, PendingBuffer pendingBuffer, TaskExecutor executor) {
        this.dbProvider = dbProvider;
        this.config = config;
        this.storage = storage;
        this.sequence = 0;
        this.lastTimestamp = 0;
        this.count = 0;
        this.core = core;
        this.pendingBuffer = pendingBuffer;
        this.executor = executor;
        try {
            this.settings = new SettingsFactory(this).register(STRINGS[11], EventSync.class.getDeclaredMethod("", TimedEvent.class, SubmitMode.class)).build(core.getThreadHandler());
        } catch (NoSuchMethodException e) {
            Log2.error(TAG, STRINGS[12], e);
        }
        EventReader reader = dbProvider.database().reader();
        try {
            JSONObject json = reader.readJson();
            int storedCount = reader.count();
            // Both the JSON and the count are read inside one reader transaction. The finally
            // block closes the reader even when parsing throws.
            reader.commit();
            if (json != null) {
                this.sequence = SyncState.parseSequence(json);
                this.lastTimestamp = SyncState.parseLastTimestamp(json);
                this.serverState = Collections.unmodifiableMap(new HashMap<String, Object>(SyncState.parseServerState(json)));
                this.count = storedCount;
            }
        } catch (JSONException e) {
            Log2.error(TAG, STRINGS[13], e);
        } finally {
            reader.close();
        }
        // Captured after loading, so it holds the persisted sequence, or 0 when nothing was
        // stored.
        this.initialSequence = this.sequence;
        registry.register(this);
    }

    /**
     * Because the other mutators are synchronized too, this waits for any call in progress before
     * marking the instance stopped and closing the buffer.
     */
    public synchronized void shutdown() {
        this.stopped = true;
        this.pendingBuffer.close();
    }

    public void scheduleReady() {
        this.readyLatch = new CountDownLatch(1);
        this.executor.execute(new ReadyTask(this));
    }

    public void markReady() {
        this.readyLatch.countDown();
    }

    /**
     * Runs on the core thread, as checkThread requires. Sequence numbers are therefore assigned
     * here, in dispatch order, not when the event is submitted.
     */
    private synchronized void handle(TimedEvent<?, ?> event, SubmitMode mode) {
        if (this.stopped) {
            return;
        }
        this.core.getThreadHandler().checkThread();
        assignSequence(event);
        SyncState state = event.state();
        int code = state.code();
        // The event has just received this.sequence, so a larger sequence on its state is reported
        // as SEQUENCE_ANOMALY with the initial, current, count and state values.
        if (this.sequence < state.sequence) {
            Map<String, Object> details = new HashMap<>();
            details.put(STRINGS[5], STRINGS[2]);
            details.put(STRINGS[10], this.initialSequence);
            details.put(STRINGS[3], this.sequence);
            details.put(STRINGS[8], this.count);
            details.put(STRINGS[6], state.sequence);
            this.core.getErrorReporter().report(ErrorCode.SEQUENCE_ANOMALY, details);
            Log2.info(TAG, STRINGS[4] + details);
        }
        // At exactly 1000 stored events, the event is replaced by a single limit marker and count
        // then moves to 1001. Every later event hits the second branch and is dropped until
        // handleResponse recomputes count.
        if (this.count == 1000 && code != FetchBuilder.LIMIT_REACHED) {
            state = buildLimitReachedMarker(this.count);
        } else if (this.count > 1000) {
            Log2.warn(TAG, STRINGS[7]);
            return;
        }
        verifyServerState(state);
        // The state goes to the buffer and to storage. A storage failure is only logged, and count
        // still advances.
        this.pendingBuffer.push(state);
        try {
            this.storage.save(state.toJson());
        } catch (JSONException e) {
            Log2.error(TAG, STRINGS[9], e);
        }
        this.count++;
        this.serverState = state.serverState();
        // IMMEDIATE mode flushes the buffer at once, while DEFERRED events wait for a later flush.
        if (mode == SubmitMode.IMMEDIATE) {
            this.pendingBuffer.flush();
        }
    }

    /**
     * The event is only queued here. Sequencing and persistence happen later in handle on the
     * executor's task.
     */
    protected synchronized void enqueue(TimedEvent<?, ?> event, SubmitMode mode) {
        this.flagged = event.state().code() == 14;
        StreamUtils.track(event);
        this.executor.execute(new EventDispatchTask(this, event, mode));
    }

    /**
     * Only logs. It stays silent when no earlier state exists, when the tag matches STRINGS[1], or
     * when the state is the first in sequence.
     */
    private synchronized void verifyServerState(SyncState state) {
        this.core.getThreadHandler().checkThread();
        if (this.serverState != null && !ObjectComparator.mapsEqual(state.serverState(), this.serverState) && !state.tag().equals(STRINGS[1]) && state.sequence != 1L) {
            Log2.info(TAG, STRINGS[0]);
        }
    }

    protected synchronized void track(String name, AttributeType type, Map<String, Object> attributes) {
        // Event kinds differ only in their builder and mode: IMMEDIATE makes handle flush the
        // buffer, DEFERRED leaves it buffered.
        submit(TrackEventFactory.create().withName(name).withType(type).withAttributes(attributes), SubmitMode.IMMEDIATE);
    }

    protected synchronized void record(String name, Map<String, Object> attributes) {
        submit(RecordEventFactory.create().withName(name).withAttributes(attributes), SubmitMode.DEFERRED);
    }

    protected synchronized void recordTime(long time) {
        submit(TimerFactory.create().withTime(time), SubmitMode.IMMEDIATE);
    }

    protected synchronized void sendFlush() {
        submit(FlushFactory.create(), SubmitMode.DEFERRED);
    }

    protected synchronized void sendSnapshot() {
        submit(SnapshotFactory.create(), SubmitMode.IMMEDIATE);
    }

    protected synchronized void discard(int limit, Set<Long> ids) {
        submit(DiscardFactory.create().withLimit(limit).withIds(ids), SubmitMode.IMMEDIATE);
    }

    /* Records that the clock moved back between the previous and the given timestamp */
    private synchronized void recordClockJump(long timestamp, long elapsed) {
        if (this.stopped) {
            return;
        }
        TimingBuilder builder = TimingFactory.create();
        // Captured before lastTimestamp is lowered, so the record carries both ends of the jump.
        // This event is enqueued without going through assignTimestamp again.
        long previous = this.lastTimestamp + 1L;
        builder.setTimestamp(timestamp);
        this.lastTimestamp = timestamp;
        builder.setElapsed(elapsed);
        builder.setBootOffset(bootTimeOffset);
        assignId(builder);
        builder.withPrevious(previous).withCurrent(timestamp);
        enqueue(builder, SubmitMode.DEFERRED);
    }

    /**
     * Consumes one sequence number and one id, like any other event.
     */
    private synchronized SyncState buildLimitReachedMarker(int limit) {
        this.core.getThreadHandler().checkThread();
        FetchBuilder builder = FetchFactory.create();
        stamp(builder);
        assignSequence(builder);
        return builder.withLimit(limit).build();
    }

    /**
     * Expects a non-empty list, because get(0) throws on an empty one. A sequence that cannot be
     * parsed stays -1.
     */
    private synchronized SyncState parseResponse(List<JSONObject> events, HttpURLConnection connection) {
        this.core.getThreadHandler().checkThread();
        long firstSequence = -1L;
        long lastSequence = -1L;
        try {
            firstSequence = SyncState.parseSequence(events.get(0));
        } catch (JSONException e) {
            Log2.error(TAG, STRINGS[22], e);
        }
        try {
            lastSequence = SyncState.parseSequence(events.get(events.size() - 1));
        } catch (JSONException e) {
            Log2.error(TAG, STRINGS[30], e);
        }
        long serverTime = -1L;
        // The server time stays -1 when the header is absent or does not match the STRINGS[25]
        // pattern.
        String headerField = connection.getHeaderField(STRINGS[26]);
        if (headerField != null) {
            try {
                serverTime = new SimpleDateFormat(STRINGS[25]).parse(headerField).getTime();
            } catch (ParseException e) {
                Log2.warn(TAG, STRINGS[29] + headerField, e);
                if (SyncState.mode != 0) {
                    Log2.verbose(TAG, STRINGS[28]);
                }
            }
        } else {
            Log2.verbose(TAG, STRINGS[28]);
        }
        BackoffBuilder builder = BackoffFactory.create();
        stamp(builder);
        assignSequence(builder);
        SyncState state = builder.withServerTime(serverTime).withFirstSequence(firstSequence).withLastSequence(lastSequence).build();
        // A new state should come after the last sent event. For example, last sent 42 with the
        // new state at 40 is reported as an anomaly.
        if (lastSequence >= state.sequence) {
            Map<String, Object> details = new HashMap<>();
            details.put(STRINGS[18], STRINGS[19]);
            details.put(STRINGS[27], this.initialSequence);
            details.put(STRINGS[23], this.sequence);
            details.put(STRINGS[21], this.count);
            details.put(STRINGS[20], state.sequence);
            this.core.getErrorReporter().report(ErrorCode.SEQUENCE_ANOMALY, details);
            Log2.info(TAG, STRINGS[24] + details);
        }
        return state;
    }

    protected synchronized void acknowledge(Set<Long> ids) {
        // The source field takes a second nextId value, separate from the id the event itself gets
        // when it is stamped.
        submit(AcknowledgeFactory.create().withIds(ids).withSource(this.config.nextId(IdSource.current())), SubmitMode.IMMEDIATE);
    }

    protected synchronized void upload(List<ViewDescriptor> items) {
        // While flagged, the upload is dropped when SyncState.mode is 0 and only warned about
        // otherwise.
        if (this.flagged) {
            Log2.warn(TAG, STRINGS[14]);
            if (SyncState.mode == 0) {
                return;
            }
        }
        submit(UploadFactory.create().withItems(items), SubmitMode.DEFERRED);
    }

    protected synchronized void handleViews(List<ViewDescriptor> items) {
    }

    protected synchronized void submit(TimedEvent<?, ?> event, SubmitMode mode) {
        if (this.stopped) {
            return;
        }
        stamp(event);
        enqueue(event, mode);
    }

    /**
     * Reuses the event's stored wall and elapsed times instead of the current clocks.
     * assignTimestamp may still move its timestamp forward.
     */
    protected synchronized void resubmit(TimedEvent<?, ?> event, SubmitMode mode) {
        if (this.stopped) {
            return;
        }
        stampAt(event, event.wallTime(), event.elapsed());
        enqueue(event, mode);
    }

    private synchronized void stamp(TimedEvent<?, ?> event) {
        stampAt(event, System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    private synchronized void stampAt(TimedEvent<?, ?> event, long wallTime, long elapsed) {
        // The timestamp is assigned before the id. A large backward jump enqueues a separate
        // clock-jump event first.
        assignTimestamp(event, wallTime, elapsed);
        assignId(event);
    }

    private synchronized void assignTimestamp(TimedEvent<?, ?> event, long wallTime, long elapsed) {
        // A clock that moved back by a minute or more is recorded separately
        if (wallTime <= this.lastTimestamp - 60000L) {
            // For example, with lastTimestamp 200,000 and wallTime 100,000, the jump event gets
            // previous 200,001 and current 100,000. lastTimestamp drops to 100,000, and the else
            // branch below then stamps this event 100,001.
            recordClockJump(wallTime, elapsed);
        }
        event.setWallTime(wallTime);
        if (wallTime > this.lastTimestamp) {
            event.setTimestamp(wallTime);
            this.lastTimestamp = wallTime;
            // A nonzero SyncState.mode puts the stamp one past the wall time.
            if (SyncState.mode != 0) {
                event.setTimestamp(this.lastTimestamp + 1L);
                this.lastTimestamp += 1L;
            }
        } else {
            // Timestamps stay strictly increasing
            event.setTimestamp(this.lastTimestamp + 1L);
            this.lastTimestamp += 1L;
        }
        event.setElapsed(elapsed);
        event.setBootOffset(bootTimeOffset);
    }

    private synchronized void assignId(TimedEvent<?, ?> event) {
        event.setId(this.config.nextId(IdSource.current()));
    }

    private synchronized void assignSequence(TimedEvent<?, ?> event) {
        event.setSequence(this.sequence + 1L);
        this.sequence += 1L;
    }

    /**
     * The buffer is flushed first so the read includes buffered events. The reader only reads, so
     * nothing is removed here.
     */
    protected synchronized List<JSONObject> peekBatch() {
        this.core.getThreadHandler().checkThread();
        this.pendingBuffer.flush();
        EventReader reader = this.dbProvider.database().reader();
        List<JSONObject> events = new ArrayList<>();
        try {
            events = reader.readAll();
            reader.commit();
        } finally {
            reader.close();
        }
        return events;
    }

    protected synchronized boolean hasPending() {
        // Returns false without touching the database when the thread handler is disabled.
        if (!this.core.getThreadHandler().isEnabled()) {
            return false;
        }
        return countPending() != 0;
    }

    protected synchronized int countPending() {
        this.core.getThreadHandler().checkThread();
        EventReader reader = this.dbProvider.database().reader();
        int stored = 0;
        try {
            stored = reader.count();
            reader.commit();
        } finally {
            reader.close();
        }
        // Stored rows plus events still held in the buffer.
        return stored + this.pendingBuffer.size();
    }

    protected synchronized void handleResponse(List<JSONObject> events, HttpURLConnection connection) {
        int mode = SyncState.mode;
        this.core.getThreadHandler().checkThread();
        SyncState state = parseResponse(events, connection);
        boolean committed = false;
        EventWriter writer = this.dbProvider.database().writer();
        try {
            writer.write(events);
            // The pending events plus those just sent should equal count. A mismatch is only
            // logged at debug level.
            int pending = writer.count() + this.pendingBuffer.size();
            if (pending + events.size() != this.count) {
                Log2.debug(TAG, STRINGS[15] + pending + STRINGS[16] + events.size() + STRINGS[17] + this.count);
            }
            // Same cap as handle: exactly 1000 replaces the response state with a limit marker,
            // and more than 1000 records no state.
            if (pending == 1000) {
                state = buildLimitReachedMarker(pending);
            } else if (pending > 1000) {
                state = null;
            }
            if (state != null) {
                verifyServerState(state);
                this.pendingBuffer.push(state);
                this.serverState = state.serverState();
            }
            // The buffer is written into the same transaction, so the commit covers both the
            // response state and the buffered events.
            this.pendingBuffer.flushTo(writer);
            writer.commit();
            committed = true;
        } finally {
            writer.close();
            if (committed) {
                // The buffer is cleared only after a successful commit, so a failure keeps its
                // events. count is recomputed either way.
                this.pendingBuffer.clear();
            }
            this.count = countPending();
        }
        if (Log2.enabled) {
            mode++;
            SyncState.mode = mode;
        }
    }

    /**
     * Static entry point to the private handle method.
     */
    static void handleEvent(EventSync sync, TimedEvent<?, ?> event, SubmitMode mode) {
        sync.handle(event, mode);
    }

    /* Each character is XORed with a key picked by its position */
    private static String decode(String encoded) {
        // Empty input is returned unchanged. Otherwise the five keys repeat every five characters
        // and the result is interned.
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) {
            return encoded;
        }
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
