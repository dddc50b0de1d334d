/*
 * Coordinates experiment state for one client: it keeps locally enrolled instance ids and
 * attributes, hands them with metric snapshots to a DataSyncManager that fetches and applies
 * experiment data, and records enrollments, events and values for later upload. Most entry points
 * return early once the volatile shutdown flag is set. Most also lock on this instance while
 * touching shared stores. Listener callbacks, hook notifications and network sends are moved
 * outside that lock or posted to a Dispatcher or thread pool. Construction wires every
 * collaborator, restores enrolled ids from the cached state and ends with a first refresh, so the
 * object is fully built before any sync runs.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentController {
    /**
     * Log tag taken from the class's simple name; it is assigned in the static block after the
     * string table is built.
     */
    static final String logTag;
    /**
     * Table of decoded constants, read by index for log messages, metadata keys and reflection
     * lookups throughout the class.
     */
    private static final String[] strings;

    static {
        // Each table entry is decoded once at class load, and the result keeps the same index so
        // that strings[i] matches encoded[i].
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        // The decoded array is assigned only after every entry is processed, so no partly filled
        // table is ever published.
        strings = decoded;
        logTag = ExperimentController.class.getSimpleName();
    }

    // Reverses the XOR applied to the string table
    private static String decode(String value) {
        // Works on a copy of the characters and returns a new string, leaving the input unchanged.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends only on the character's position modulo five, so the five keys
            // repeat in a cycle: index 7 falls in case 2 and index 10 falls in case 0 again.
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 8;
                    break;
            }
            // XOR with the same key is its own inverse, so applying the same cycle of keys to the
            // output gives back the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded values share one instance.
        return new String(chars).intern();
    }

    final boolean enabled;
    final EventSender eventSender;
    final EventSync eventLogger;
    private final DataSyncManager stateManager;
    List<ExperimentListener> listeners;
    List<Apptimize.OnExperimentsProcessedListener> processedListeners;
    private final Context context;
    private final CacheState stateStore;
    private AppContext settings;
    private final HistoryStore historyStore;
    private final Metrics metrics;
    private final AttributeStore attributes;
    private final MetricEvaluatableStore featureFlags;
    private Apptimize.OnExperimentRunListener runListener;
    private final HookRegistry hooks;
    private final UserIdentity userIdentity;
    private final EnrollmentStore enrollmentStore;
    /**
     * Locally chosen enrolled instance ids. Callers receive a copy, so changes made after a fetch
     * starts do not change what that fetch sees.
     */
    private final Set<Long> enrolledIds;
    /**
     * Ids already recorded as activated since the last experiment update. Adding to this set
     * guards against counting an enrollment twice, and updateExperiments clears it.
     */
    private final Set<Long> trackedIds;
    /**
     * Volatile so that methods which check it before taking the lock still see a shutdown made on
     * another thread.
     */
    volatile boolean shutdown;
    private List<StateListener> stateListeners;
    private final VariantStore userAttributes;
    private SettingsStore2 reflectionHelper;
    /**
     * Changed only on the settings thread handler's thread; adjustPending routes other callers
     * there, so no lock guards it.
     */
    private int pendingCount;
    private Clock clock;
    private final String apiKey;
    private final Dispatcher dispatcher;
    /**
     * Set by loadReflection when the looked-up class and methods exist; otherwise it stays null
     * and hook notification is skipped.
     */
    private Method runHook;
    private Method participantsHook;
    private final boolean reflectionEnabled;

    /**
     * The order of steps matters. Fields are assigned first, then reflection hooks load, then the
     * request filters and DataSyncManager are built. Only after that does this object register
     * with the event sender and sync listener, restore enrolled ids and run refresh, which needs
     * stateManager and enrolledIds already set.
     */
    public ExperimentController(CacheState stateStore, EventSync eventLogger, HistoryStore historyStore, Metrics metrics, AttributeStore attributes, MetricEvaluatableStore featureFlags, HookRegistry hooks, EnrollmentStore enrollmentStore, Apptimize.OnExperimentRunListener runListener, List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners, VariantStore userAttributes, String appKey, String apiKey, Map<String, Object> defaultAttributes, Map<String, Object> overrides, WorkQueue workQueue, WorkQueue retryQueue, ImageSource imageSource, EventSender eventSender, Context context, AppContext settings, Clock clock, boolean enabled, boolean reflectionEnabled) {
        this.pendingCount = 0;
        this.trackedIds = new HashSet<>();
        this.shutdown = false;
        // Copy-on-write lists let the notify loops iterate without locking while other threads add
        // listeners.
        this.listeners = new CopyOnWriteArrayList<>();
        this.processedListeners = new CopyOnWriteArrayList<>();
        this.stateListeners = new CopyOnWriteArrayList<>();
        runHook = null;
        participantsHook = null;

        this.userIdentity = settings.getUserIdentity();
        this.stateStore = stateStore;
        this.eventLogger = eventLogger;
        this.historyStore = historyStore;
        this.metrics = metrics;
        this.attributes = attributes;
        this.featureFlags = featureFlags;
        this.hooks = hooks;
        this.enrollmentStore = enrollmentStore;
        this.userAttributes = userAttributes;
        this.apiKey = apiKey;
        this.eventSender = eventSender;
        this.context = context;
        this.settings = settings;
        this.runListener = runListener;
        // A null list of processed listeners is accepted and simply leaves the list empty.
        if(onExperimentsProcessedListeners!=null) {
            this.processedListeners.addAll(onExperimentsProcessedListeners);
        }
        this.enabled = enabled;
        this.clock = clock;
        this.reflectionEnabled = reflectionEnabled;
        dispatcher = new Dispatcher(ThreadPools.dispatchExecutor);

        loadReflection();

        try {
            // Builds a helper that runs a registered method on the settings thread handler;
            // adjustPending uses it to reach that thread. A lookup failure is only logged.
            reflectionHelper = new SettingsFactory(this).register(strings[32], ExperimentController.class.getDeclaredMethod("", Integer.class)).build(settings.getThreadHandler());
        } catch (NoSuchMethodException e) {
            Log2.error(logTag, strings[31], e);
        }

        // The hook callback holds this controller, so hook events come back into it once
        // construction finishes.
        hooks.setCallback(new HookCallback(this));

        // Filters are passed to DataSyncManager in this order: clock adapter, then the hooks'
        // request filter, then the image source.
        List requestFilters = new ArrayList();

        requestFilters.add(new ClockAdapter(clock));

        requestFilters.add(hooks.getRequestFilter());

        requestFilters.add(imageSource);

        stateManager = new DataSyncManager(stateStore, workQueue, retryQueue, requestFilters, this, new ResultStore(), new Environment(), apiKey, appKey, settings, hooks.getProvider());

        eventSender.attach(this);
        stateManager.addListener(new SyncCallback(this));

        // Enrolled ids survive restarts through the cached item; with no cached item the
        // controller starts with an empty set.
        CacheItem currentSyncState = stateStore.getItem();
        if (currentSyncState != null) {
            enrolledIds = currentSyncState.getEnrolledIds();
            Log2.debug(logTag, strings[33] + enrolledIds.toString());
        } else {
            enrolledIds = new HashSet<>();
        }

        // Reports an error code when a stored state record is found, before the first refresh.
        reportInit();

        // The constructor's attribute maps go through the same path as later refreshes, so the
        // first fetch already sees them.
        refresh(defaultAttributes, overrides);
    }

    private synchronized void refresh(Map<String, Object> defaultAttributes, Map<String, Object> overrides) {
        refreshWith(defaultAttributes, overrides, new RefreshRunnable(this));
    }

    /**
     * Updates attribute scopes, takes a metric snapshot and asks the sync manager to fetch and
     * apply. The given runnable goes to the UpdateTask along with whether attributes changed.
     */
    private synchronized void refreshWith(Map<String, Object> defaultAttributes, Map<String, Object> overrides, Runnable run) {
        boolean attributesUpdated = false;
        // The non-short-circuit | makes both scopes update: if the USER update returns true, ||
        // would skip the OVERRIDE update entirely.
        if (attributes.update(AttributeScope.USER, defaultAttributes) | attributes.update(AttributeScope.OVERRIDE, overrides)) {
            attributesUpdated = true;
        }
        // capturing the current state
        final StateUpdate currentState = metrics.snapshot();

        // A fresh copy of enrolledIds and a new evaluation context are built on each call, so the
        // request reflects the state at this moment.
        stateManager.fetchAndApply(currentState, new HashSet<>(enrolledIds), createBatchContext(), new UpdateTask(this, attributesUpdated, currentState, run));
    }

    /**
     * Refreshes the enrollment store from the current snapshot. Cached data re-acknowledges the
     * enrolled ids, and a flush is triggered when the request is newer than the last metrics
     * update or events are still pending.
     */
    synchronized void applyState(boolean fromCache, StateUpdate request) {
        Log2.info(logTag, strings[55]);
        Snapshot state = getState();
        if (state != null) {
            enrollmentStore.update(state);
        }

        if (fromCache) {
            eventLogger.acknowledge(getEnrolledIds());
        }
        if (request.getTime() > metrics.getLastUpdate() || eventLogger.hasPending()) {
            eventSender.flush();
        }
    }

    /**
     * Passes a request set to the sync manager together with the current metrics, a copy of the
     * enrolled ids and a new context; it does nothing after shutdown.
     */
    synchronized void apply(ExperimentRequestSet request, String track, String assignmentHash, boolean force) {
        if (shutdown) {
            return;
        }
        stateManager.enqueueOrApply(request, track, assignmentHash, force, metrics.snapshot(), new HashSet<>(enrolledIds), createBatchContext());
    }

    /**
     * Returns at once; the EventTask runs on the dispatcher's executor without the caller holding
     * the lock.
     */
    void recordEventAsync(ExperimentRequestSet request, String track, String assignmentHash, boolean force) {
        dispatcher.post(new EventTask(this, request, track, assignmentHash, force));
    }

    /**
     * Queues an event through the sync manager with the same snapshot, id copy and context inputs
     * as apply.
     */
    public synchronized void recordEventNow(ExperimentRequestSet request, String track, String assignmentHash) {
        if (shutdown) {
            return;
        }
        stateManager.enqueueEvent(request, track, assignmentHash, metrics.snapshot(), new HashSet<>(enrolledIds), createBatchContext());
    }

    public synchronized void submitEvent(ExperimentRequestSet state) {
        if (shutdown) {
            return;
        }
        stateManager.handleResponse(state);
    }

    /**
     * Asks the sync manager to restore its baseline; ignored after shutdown.
     */
    public synchronized void flush() {
        if (shutdown) {
            return;
        }
        stateManager.restoreBaseline();
    }

    /**
     * Runs when new experiment data arrives. It resets activation tracking, discards logged events
     * (version -1 for cached data, else the current request version) and refreshes enrollments and
     * metrics. It then merges stored user attributes and schedules a send, a change notification
     * and a sync, in that order.
     */
    synchronized void updateExperiments(boolean fromCache, ExperimentUpdate request) {
        trackedIds.clear();

        if (fromCache) {
            eventLogger.discard(-1, getEnrolledIds());
        } else {
            int eventId = getCurrentState().getRequest().getVersion();
            eventLogger.discard(eventId, getEnrolledIds());
        }

        Snapshot state = this.getState();
        enrollmentStore.update(state);
        metrics.apply(request.getExperimentUpdates(), request.getContentUpdates());

        Map<String, Object> previous;
        // A runtime failure while reading stored attributes is logged and treated as an empty map,
        // so the update still completes.
        try {
            previous = userAttributes.getAll();
        } catch (RuntimeException e) {
            Log2.info(logTag, strings[25], e);
            previous = new HashMap<>();
        }
        // Enrolled ids are re-acknowledged only when merging the stored attributes actually
        // changed the STORED scope.
        if (attributes.update(AttributeScope.STORED, previous)) {
            eventLogger.acknowledge(getEnrolledIds());
        }

        eventSender.scheduleSend();
        notifyChanged();
        scheduleSync();
    }

    /**
     * The notification runs on a pool thread, so listeners are not called while this lock is held.
     */
    final synchronized void notifyChanged() {
        ThreadPools.executor.submit(new NotifyRunnable(this));
    }

    final synchronized void scheduleSync() {
        ThreadPools.executor.submit(new SyncTask(this));
    }


    /**
     * Collects attributes, defaults, flags, history, buckets and the current time into one
     * evaluation context. The version is 0 when no current state exists yet.
     */
    final synchronized EvalContext createBatchContext() {
        return new EvalContext(userAttributes, getAttributes(), getDefaults(), getFeatureFlags(), getHistory(), getBuckets(), this.clock.now(), getCurrentState() != null ? getCurrentState().getRequest().getVersion() : 0);
    }

    /**
     * Adds the id, refreshes with no attribute changes so the fetch sees the new set, then writes
     * the set into the cached item.
     */
    public synchronized void enroll(Long instanceId) {
        if (shutdown) {
            return;
        }

        enrolledIds.add(instanceId);
        refresh(Collections.emptyMap(), Collections.emptyMap());

        pushEnrolledIds();
    }

    /**
     * Same sequence as enroll, but removes the id; removing an id that is not present still
     * triggers the refresh and write.
     */
    public synchronized void unenroll(Long instanceId) {
        if (shutdown) {
            return;
        }

        enrolledIds.remove(instanceId);
        refresh(Collections.emptyMap(), Collections.emptyMap());

        pushEnrolledIds();
    }

    /**
     * Empties the local set, then refreshes and writes it, so the cached item also ends with no
     * enrolled ids.
     */
    public synchronized void clearEnrollments() {
        if (shutdown) {
            return;
        }

        enrolledIds.clear();
        refresh(Collections.emptyMap(), Collections.emptyMap());

        pushEnrolledIds();
    }

    public synchronized void addListener(ExperimentListener l) {
        listeners.add(l);
    }

    public synchronized void addStateListener(StateListener l) {
        stateListeners.add(l);
    }

    /**
     * Saves the current enrolled ids into the cached item. When nothing is cached yet, it only
     * logs and stores nothing.
     */
    public synchronized void pushEnrolledIds() {
        if (shutdown) {
            return;
        }

        CacheItem state = stateStore.getItem();
        if (state == null) {
            Log2.verbose(logTag, strings[54]);
            return;
        }
        stateStore.store(state.withEnrolledIds(enrolledIds));
    }

    /**
     * Writes the current user identity's id into the cached item, with the same no-cache early
     * return as pushEnrolledIds.
     */
    public synchronized void pushParticipant() {
        if (shutdown) {
            return;
        }

        CacheItem state = stateStore.getItem();
        if (state == null) {
            Log2.verbose(logTag, strings[8]);
            return;
        }
        stateStore.store(state.withUserId(userIdentity.getId()));
    }

    /**
     * Returns the user id held in the cached item, or null when no item is cached.
     */
    public synchronized String getCurrentId() {
        CacheItem state = stateStore.getItem();
        if (state != null) {
            return state.getUserId();
        }
        return null;
    }

    /**
     * Keeps pendingCount on one thread: calls from other threads are forwarded to the settings
     * thread handler through the helper. On that thread the delta is applied; for example, a count
     * of 2 with value -2 reaches 0 and triggers the sync manager's retry under this lock.
     */
    private void adjustPending(Integer value) {
        Log2.verbose(logTag, strings[29] + value);
        if (!settings.getThreadHandler().isCurrentThread()) {
            reflectionHelper.invoke(strings[28], value);
        } else {
            pendingCount = pendingCount + value;
            Log2.verbose(logTag, strings[30] + pendingCount);
            if (pendingCount == 0) {
                synchronized (this) {
                    stateManager.handleRetry();
                }
            }
        }
    }

    /**
     * Gives the callback a handler bound to this controller; the call happens synchronously on the
     * caller's thread.
     */
    public void registerHandler(ResultCallback callback) {
        callback.onResult(new ResultHandler(this));
    }

    public void removeEvents(List<ViewDescriptor> testNames) {
        if (shutdown) {
            return;
        }
        eventLogger.handleViews(testNames);
    }

    public void addEvents(List<ViewDescriptor> testNames) {
        if (shutdown) {
            return;
        }
        eventLogger.upload(testNames);
    }

    /**
     * Looks up a visible event first and falls back to hidden ones, logging which kind of hidden
     * event was returned. The finally block runs after the monitor is released, so state listeners
     * hear of the enrollment outside the lock whenever the key had an id, even when null is
     * returned.
     */
    public Event getVariant(String featureName) {
        if (shutdown) {
            return null;
        }
        Long id = null;
        try {
            synchronized (this) {
                Snapshot state = this.getState();
                if (state != null) {
                    id = state.getIds().get(featureName);
                    Event evt = state.getEvents().get(featureName);
                    if (evt != null) {
                        return evt;
                    }
                    evt = state.getHiddenEvents().get(featureName);
                    if (evt != null) {
                        if (evt instanceof ExposureEvent) {
                            Log2.info(logTag, strings[21] + VariantKeys.formatKey(featureName) + strings[22]);
                        } else {
                            Log2.info(logTag, strings[24] + VariantKeys.formatKey(featureName) + strings[23]);
                        }
                        return evt;
                    }
                }
                return null;
            }
        } finally {
            if (id != null) {
                this.notifyEnrolled(id);
            }
        }
    }

    /**
     * Iterates the copy-on-write list without the lock; a listener added during the loop is not
     * called this time.
     */
    private void notifyEnrolled(long id) {
        for (StateListener l : stateListeners) {
            l.onEnrolled(id);
        }
    }

    private void notifyEvent(String name, AttributeType type, Map<String, Object> attributes) {
        for (StateListener l : stateListeners) {
            l.onEvent(name, type, attributes);
        }
    }


    /**
     * Needs a snapshot whose item request is an ExperimentRequestSet. Hooks fire only for new
     * runs, and the run listener is posted to the dispatcher only when one is set and the id
     * resolved to a value.
     */
    private synchronized void notifyRun(Long instanceId, boolean isNew) {
        Snapshot state = this.getState();
        if (state == null) {
            return;
        }
        Object rule = state.getItem().getRequest();
        if (rule instanceof ExperimentRequestSet) {
            ResolvedValue value = ((ExperimentRequestSet) rule).get(instanceId);
            if (isNew) {
                notifyExperimentHooks(value);
            }
            if(runListener != null && value != null) {
                dispatcher.post(new ExperimentRunTask(this, value, isNew));
            }
        }
    }

    /**
     * Reads the listener under the lock but calls it outside, so a slow listener cannot block
     * other callers.
     */
    void dispatchRun(ResolvedValue value, boolean newRun) {
        Apptimize.OnExperimentRunListener listener;
        synchronized (this) {
            listener = runListener;
        }
        if (listener != null) {
            listener.onExperimentRun(value.getTestName(), value.getVariantName(), newRun);
        }
    }

    /**
     * Only keys with both an id and a visible event count as a run. A hidden event or an unknown
     * key returns without effect, and trackedIds keeps metrics from counting the same id twice.
     */
    public synchronized void enrollByKey(String key) {
        if (shutdown) {
            return;
        }
        Snapshot state = this.getState();
        if (state != null) {
            Long id = state.getIds().get(key);
            if (id == null) {
                return;
            }
            if (state.getEvents().containsKey(key)) {
                boolean isNew = enrollmentStore.markRun(id);
                notifyRun(id, isNew);

                if (trackedIds.add(id)) {
                    metrics.recordEnrollment(id);
                    eventLogger.recordTime(id);
                    eventSender.scheduleSend();
                }
            }
            return;
        }
    }

    /**
     * Uses two separate locked blocks. An id already tracked only re-notifies the run as not new
     * when enrolled, and it returns before the try, so no enrolled notification is sent. A first
     * activation always records the enrollment metric, but marks the run and its time only for
     * enrolled ids.
     */
    public void activateId(long id) {

        if(shutdown) {
            DebugLogger.logTrace(strings[16] + id);
            return;
        }

        DebugLogger.logTrace( strings[17] + id);

        synchronized (this) {
            if (!trackedIds.add(id)) {
                //Don't track an instanceId twice
                DebugLogger.logValue( strings[18], id);
                if(getEnrolledIds().contains(id)) {
                    DebugLogger.logValue( strings[19], id);
                    notifyRun(id, false);
                }
                return;
            }
        }

        try {
            synchronized (this) {
                metrics.recordEnrollment(id);
                if (getEnrolledIds().contains(id)) {
                    DebugLogger.logValue( strings[20], id);
                    eventLogger.recordTime(id);

                    boolean isNew = enrollmentStore.markRun(id);
                    notifyRun(id, isNew);
                }

                eventSender.scheduleSend();

            }
        } finally {
            // Sent after the lock is released, even if recording above throws.
            notifyEnrolled(id);
        }
    }

    /**
     * Adds the value to the category's metric and logs an event whose metadata carries the value
     * under one key.
     */
    public void recordValue(String category, double value) {
        if (shutdown) {
            return;
        }
        synchronized (this) {
            metrics.increment(category, value);
            Map<String, Object> metadata = new HashMap<>();
            metadata.put(strings[15], value);
            eventLogger.track(category, AttributeType.STANDARD, metadata);
            notifyEvent(category, AttributeType.STANDARD, metadata);

            eventSender.scheduleSend();
        }
    }

    /**
     * Same as recordValue with a fixed increment of 1.0 and empty metadata.
     */
    public void incrementCounter(String category) {
        if (shutdown) {
            return;
        }
        synchronized (this) {
            metrics.increment(category, 1.0);
            Map<String, Object> metadata = new HashMap<>();
            eventLogger.track(category, AttributeType.STANDARD, metadata);
            notifyEvent(category, AttributeType.STANDARD, metadata);

            eventSender.scheduleSend();
        }
    }

    /**
     * A null category throws rather than being logged. Listeners are notified before the lock is
     * taken. INTERNAL and SYSTEM events are tracked but never counted in metrics; other types
     * count under the type's prefix plus the built event name.
     */
    public void logEvent(String category, AttributeType type, Map<String, Object> metadata) {
        if (shutdown) {
            return;
        }
        if (category == null) {
            throw new NullPointerException(strings[57]);
        }
        notifyEvent(category, type, metadata);
        synchronized (this) {
            if (type != AttributeType.INTERNAL && type != AttributeType.SYSTEM) {
                metrics.increment(type.getV3Prefix() + buildEventName(category, type, metadata), 1.0);
            }
            eventLogger.track(category, type, metadata);
            eventSender.scheduleSend();
        }
    }

    /**
     * View and interaction events get a name built from metadata values; every other type keeps
     * its category. Pieces are added only when their keys are present, and a separator goes in
     * only when the name already has text. The middle piece comes from one of two branches chosen
     * by a metadata value.
     */
    private static String buildEventName(String category, AttributeType type, Map<String, Object> metadata) {
        if (type == AttributeType.VIEW_EVENT || type == AttributeType.INTERACTION_EVENT) {
            String eventNameFromMetadata = "";
            if (metadata.containsKey(strings[48])) eventNameFromMetadata = eventNameFromMetadata + metadata.get(strings[41]);
            if (strings[42].equals(metadata.get(strings[45]))) {
                if (metadata.containsKey(strings[46])) {
                    if (eventNameFromMetadata.length() > 0) eventNameFromMetadata += strings[53];
                    eventNameFromMetadata = eventNameFromMetadata + metadata.get(strings[51]);
                }
            } else if (strings[49].equals(metadata.get(strings[39])) && metadata.containsKey(strings[44])) {
                if (eventNameFromMetadata.length() > 0) eventNameFromMetadata += strings[43];
                eventNameFromMetadata = eventNameFromMetadata + metadata.get(strings[50]);
            }
            if (metadata.containsKey(strings[40])) {
                if (eventNameFromMetadata.length() > 0) {
                    eventNameFromMetadata += strings[47] + metadata.get(strings[38]) + "";
                } else {
                    eventNameFromMetadata = eventNameFromMetadata + metadata.get(strings[52]);
                }
            }
            return eventNameFromMetadata;
        }
        return category;
    }


    /**
     * Records an attribute set under the category and schedules a send; nothing is added to
     * metrics.
     */
    public void sendAttributes(String category, Map<String, Object> attributes) {
        if (shutdown) {
            return;
        }
        synchronized (this) {
            eventLogger.record(category, attributes);
            eventSender.scheduleSend();
        }
    }

    /**
     * Notifies listeners before locking, then counts the event once and tracks it with empty
     * metadata.
     */
    public void logEventSimple(String event) {
        if (shutdown) {
            return;
        }

        Map<String, Object> empty = new HashMap<>();

        notifyEvent(event, AttributeType.STANDARD, empty);

        synchronized (this) {
            metrics.increment(event, 1.0);
            eventLogger.track(event, AttributeType.STANDARD, empty);
            eventSender.scheduleSend();
        }

    }

    /**
     * Sets the metric to the value instead of adding to it, and otherwise tracks and notifies like
     * recordValue.
     */
    public void setValue(String category, double value) {
        if (shutdown) {
            return;
        }
        synchronized (this) {
            metrics.setValue(category, value);
            Map<String, Object> metadata = new HashMap<>();
            metadata.put(strings[56], value);
            eventLogger.track(category, AttributeType.STANDARD, metadata);
            notifyEvent(category, AttributeType.STANDARD, metadata);

            eventSender.scheduleSend();
        }
    }

    /**
     * Copies everything it needs under the lock and returns early when no current state or no
     * experiments exist. The network send then happens unlocked. Only a non-null connection clears
     * the sent metrics (by that snapshot) and passes the response to the event log, so a failed
     * send keeps the data for later.
     */
    public void sendPending() {
        if (shutdown) {
            return;
        }
        CacheItem state;
        StateUpdate metricsSnapshot;
        Map<String, Object> defaultAttrsSnapshot;
        Map<String, Object> overridesSnapshot;
        long lastSavedSnapshot;
        List events;
        List testNames;
        synchronized (this) {
            state = stateManager.getCurrent();
            if (state == null) {
                Log2.verbose(logTag, strings[27]);
                return;
            }
            metricsSnapshot = metrics.snapshot();
            defaultAttrsSnapshot = attributes.getUserAttributes();
            overridesSnapshot = attributes.getAll();
            lastSavedSnapshot = metrics.getLastUpdate();
            events = eventLogger.peekBatch();
            testNames = state.getRequest().getExperiments();
            if (testNames == null || testNames.size() == 0) {
                Log2.verbose(logTag, strings[26]);
                return;
            }
        }

        // the send happens outside the lock
        HttpURLConnection connection = eventSender.send(testNames, state, metricsSnapshot, defaultAttrsSnapshot, overridesSnapshot, lastSavedSnapshot, events, getState());

        if (connection != null) {
            metrics.clear(metricsSnapshot);

            eventLogger.handleResponse(events, connection);
        }
    }

    /**
     * The flag is set first so that other entry points stop before the logger, metrics and sender
     * shut down.
     */
    public synchronized void shutdown() {
        this.shutdown = true;
        eventLogger.shutdown();
        metrics.shutdown();
        eventSender.shutdown();
    }

    /**
     * Returns a new empty list after shutdown or before any snapshot exists, never null.
     */
    public synchronized List<ExperimentEntry> getExperimentList() {
        if (shutdown) {
            return new ArrayList<>();
        }
        Snapshot state = stateManager.getSnapshot();
        if (state == null) {
            return new ArrayList<>();
        }
        return state.getExperiments();
    }

    public synchronized CacheItem getCurrentState() {
        return stateManager.getCurrent();
    }

    public synchronized void setAttribute(String key, Object object) {
        setAttributeIn(AttributeScope.USER, key, object);
    }

    /**
     * Wraps the single key and value in an AttributeSetter, which is passed on as the attribute
     * map.
     */
    public synchronized void setAttributeIn(AttributeScope kind, String key, Object object) {
        setAttributes(kind, new AttributeSetter(this, key, object));
    }

    /**
     * A refresh runs only when the scope actually changed and the current request is an
     * ExperimentRequestSet; unchanged values cost no fetch.
     */
    public synchronized void setAttributes(AttributeScope kind, Map<String, Object> attributes) {
        if (shutdown) {
            return;
        }
        if (this.attributes.update(kind, attributes)) {
            CacheItem state = getCurrentState();
            if (state != null && state.getRequest() instanceof ExperimentRequestSet) {
                refreshWith(Collections.emptyMap(), Collections.emptyMap(), new ScopeRefreshRunnable(this));
            }
        }
    }

    /**
     * Unlike setAttributes, this refreshes whenever the current request is an
     * ExperimentRequestSet, whether or not clearing changed anything.
     */
    public synchronized void clearAttributes(AttributeScope kind) {
        if (shutdown) {
            return;
        }
        this.attributes.clear(kind);
        CacheItem state = getCurrentState();
        if (state != null && state.getRequest() instanceof ExperimentRequestSet) {
            refreshWith(Collections.emptyMap(), Collections.emptyMap(), new ScopeClearRunnable(this));
        }
    }

    private synchronized void reportInit() {
        SyncRecord store = StorageUtils.loadState(context, settings);
        if (store != null) {
            settings.getErrorReporter().report(ErrorCode.STORE_FOUND);
        }
    }

    /**
     * A missing class is logged at debug level and leaves both hooks null. A missing method is
     * logged as a warning; runHook may already be set while participantsHook stays null.
     */
    private synchronized void loadReflection() {
        try {
            Class cls = Class.forName(strings[14]);
            runHook = cls.getDeclaredMethod(strings[13], String.class, Map.class);
            participantsHook = cls.getDeclaredMethod(strings[11], String.class, String[].class);
            Log2.debug(logTag, strings[10]);
        } catch (ClassNotFoundException e) {
            Log2.debug(logTag, strings[9]);
        } catch (NoSuchMethodException e) {
            Log2.warn(logTag, strings[12]);
        }
    }

    /**
     * Runs only when both hooks were found and reflection is enabled. Both are invoked as static
     * methods with the same first argument: first with the test, the variant and their joined
     * name, then with a joined name for every test the user has participated in.
     */
    public synchronized void notifyExperimentHooks(ResolvedValue value) {
        if (runHook != null && participantsHook != null && reflectionEnabled) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put(strings[3], value.getTestName());
                map.put(strings[2], value.getVariantName());
                map.put(strings[0], value.getTestName() + "" + value.getVariantName());
                runHook.invoke(null, strings[4], map);

                Map<String,ApptimizeTestInfo> info = this.getExperimentInfo();
                ArrayList<String> participants = new ArrayList<>();
                for (String name : info.keySet()) {
                    ApptimizeTestInfo testInfo = info.get(name);
                    if (testInfo.userHasParticipated()) {
                        participants.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                    }
                }
                participantsHook.invoke(null, strings[4], participants.toArray(new String[participants.size()]));
            } catch (IllegalAccessException e) {
                Log2.warn(logTag, strings[5]);
            } catch (InvocationTargetException e) {
                Log2.warn(logTag, strings[1]);
            }
        }
    }

    /**
     * Builds one entry per enrolled id that resolves to a value, keyed by test name, so two ids
     * with the same test name keep only the last. Dates stay null when no enrollment time or start
     * time is known, and ids without a value are only logged.
     */
    public synchronized Map<String, ApptimizeTestInfo> getExperimentInfo() {
        Map<String, ApptimizeTestInfo> testInfos = new HashMap<String, ApptimizeTestInfo>();
        CacheItem state = getCurrentState();
        if (state != null) {
            ImageRequestSet results = state.getRequest();
            if (results instanceof ExperimentRequestSet) {
                ExperimentRequestSet experiments = (ExperimentRequestSet) results;
                Map<Long, Long> enrollments = enrollmentStore.getEnrollmentTimes();
                for (Long id : getEnrolledIds()) {
                    ResolvedValue value = experiments.get(id);
                    if (value != null) {
                        Date oldDate = null;
                        if (enrollments.containsKey(id)) {
                            oldDate = new Date(enrollments.get(id));
                        }
                        Long minVersion = value.getStartTime();
                        Date minDate = null;
                        if (minVersion != null) {
                            minDate = new Date(minVersion);
                        }
                        ApptimizeTestInfo info = new ApptimizeTestInfo(value.getTestName(), value.getTestId(), value.getVariantName(), id, minDate, oldDate, enrollmentStore.isParticipating(id));
                        testInfos.put(value.getTestName(), info);
                    } else {
                        Log2.warn(logTag, strings[6] + id + strings[7]);
                    }
                }
            }
        }
        return Collections.unmodifiableMap(testInfos);
    }

    /**
     * Covers every value in the request set, not only enrolled ones, keyed by variant id; both the
     * outer map and each entry are read-only.
     */
    public synchronized Map<Long, Map<String, Object>> getEnrolledData() {
        Map<Long, Map<String, Object>> dataMap = new HashMap<Long, Map<String, Object>>();
        CacheItem state = getCurrentState();
        if (state != null) {
            ImageRequestSet results = state.getRequest();
            if (results instanceof ExperimentRequestSet) {
                ExperimentRequestSet experiments = (ExperimentRequestSet) results;
                for (ResolvedValue value : experiments.getValues()) {
                    Map<String, Object> entry = new HashMap<String, Object>();
                    entry.put(strings[36], value.getVariantId());
                    entry.put(strings[35], value.getVariantName());
                    entry.put(strings[34], value.getTestId());
                    entry.put(strings[37], value.getTestName());
                    dataMap.put(value.getVariantId(), Collections.unmodifiableMap(entry));
                }
            }
        }
        return Collections.unmodifiableMap(dataMap);
    }

    /**
     * Returns the apiKey given to the constructor.
     */
    public String getAppKey() {
        return this.apiKey;
    }

    public void setRunListener(Apptimize.OnExperimentRunListener listener) {
        this.runListener = listener;
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.remove(listener);
    }

    /**
     * Reads the sync manager's stored keys, not the local enrolledIds field.
     */
    final synchronized Set<Long> getEnrolledIds() {
        return stateManager.getStoredKeys();
    }

    public synchronized VariantStore getParticipantData() {
        return userAttributes;
    }

    public synchronized Snapshot getState() {
        return stateManager.getSnapshot();
    }

    /**
     * Read-only view over the merged attributes from every scope.
     */
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(attributes.getAll());
    }

    public synchronized Map<String, Object> getDefaults() {
        return attributes.getDefaults();
    }

    public synchronized Map<String, Object> getAttributesFor(EntryFilter kind) {
        return attributes.filter(kind);
    }

    public synchronized Map<String, Object> getAttributesByKind(AttributeScope kind) {
        return attributes.getScope(kind);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(featureFlags.getAll());
    }

    public synchronized Map<String, Set<String>> getBuckets() {
        return Collections.unmodifiableMap(hooks.getBuckets());
    }

    public synchronized List<Map<String, Object>> getHistory() {
        return Collections.unmodifiableList(historyStore.getEntries());
    }
}
