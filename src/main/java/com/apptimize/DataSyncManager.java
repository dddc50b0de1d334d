/*
 * Keeps the client's experiment state by switching between a baseline CacheState and a
 * cache-backed CacheState, runs request sets through the configured image sources, and turns each
 * experiment request set into events, ids, images and stored results. Incoming items go through
 * enqueueEvent or enqueueOrApply, which either buffer them in a state or dispatch them at once;
 * fetchAndApply replays the buffered item of the current state. Completion callbacks reach back
 * into applyUpdate and processResponse through the static bridge methods at the end.
 * processResponse runs the visitor pipelines, saves a Snapshot, persists the accumulated result
 * and posts an update to listeners. handleResponse and restoreBaseline swap currentState under the
 * instance lock, and each bridge call carries a checksum of the current snapshot.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class DataSyncManager implements ImageLifecycle {
    static final String TAG = DataSyncManager.class.getSimpleName();
    /**
     * Filled once by the static block below; the constructor and the handlers read entries by
     * fixed index, so the array length must match the encoded table.
     */
    private static final String[] MESSAGES = new String[18];
    private final List<ImageSource> sources;
    private final ExperimentController eventSink;
    private final ResultStore storage;
    private final Environment environment;
    private final String clientId;
    private final String appKey;
    private final AppContext config;
    /**
     * The state passed to the constructor; isCacheActive compares currentState with it by
     * reference.
     */
    private final CacheState baseState;
    private final CacheState cacheState;
    /**
     * Always refers to either baseState or cacheState; handleResponse switches it to cacheState
     * and restoreBaseline switches it back.
     */
    CacheState currentState;
    private WorkQueue context;
    private CacheProbe bridge;
    /**
     * Counts handleRetry calls since the last handleResponse, which resets it to zero.
     */
    private int retryCount = 0;
    /**
     * A copy-on-write list, so iterating over it is not disturbed by a listener added at the same
     * time.
     */
    List<ResultListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until saveSnapshot, restoreSnapshot or fetchAndApply sets it; getChecksum and
     * getStoredKeys treat null as empty sets.
     */
    private Snapshot snapshot;
    private Session session;

    // Log messages and probe names are stored encoded and decoded with a rotating XOR key at class load
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Character pos of each entry is XORed with key[pos % 5], so the five-character key
        // repeats along the string; applying the same XOR again would restore the input.
        char[] key = {8, 16, 42, 124, 81};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
            }
            // intern returns the canonical String instance for the decoded text.
            MESSAGES[index] = new String(chars).intern();
        }
    }

    public DataSyncManager(CacheState initialState, WorkQueue workQueue, WorkQueue cacheWorkQueue, List<ImageSource> sources,
                         ExperimentController eventSink, ResultStore storage,
                         Environment environment, String clientId, String appKey, AppContext config, Session session) {
        // Both fields start at the same state, so the cache counts as inactive until the
        // constructor switches to cacheState below.
        this.currentState = initialState;
        this.baseState = initialState;
        this.context = workQueue;
        this.sources = sources;
        this.eventSink = eventSink;
        this.storage = storage;
        this.environment = environment;
        this.clientId = clientId;
        this.appKey = appKey;
        this.config = config;
        this.session = session;

        Log2.info(TAG, MESSAGES[11]);
        cacheState = new CacheState(cacheWorkQueue, config, true);
        // Only when the cache already holds an item does the manager start on cacheState,
        // refreshing it at once; otherwise it stays on the baseline.
        if (cacheState.getItem() != null) {
            currentState = cacheState;
            cacheState.refresh();
        }

        try {
            // The first lookup's parameter types are those of restoreSnapshot, and the third takes
            // one Map, as handleRawResponse does.
            bridge = new ProbeFactory(this)
                    .register(MESSAGES[12], DataSyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class,
                            Map.class, Set.class, Set.class, List.class))
                    .register(MESSAGES[13], DataSyncManager.class.getDeclaredMethod(""))
                    .register(MESSAGES[15], DataSyncManager.class.getDeclaredMethod("", Map.class))
                    .build(config.getConfiguration());
        } catch (NoSuchMethodException e) {
            // One failed lookup drops every registration, and the bridge is rebuilt with none, so
            // bridge is never left null after construction.
            Log2.error(TAG, MESSAGES[14], e);
            bridge = new ProbeFactory(this).build(config.getConfiguration());
        }
    }

    @Override
    public synchronized long getChecksum() {
        Adler32 adler32 = new Adler32();
        Set experimentIds = new HashSet<>();
        Set featureKeys = new HashSet<>();
        if (snapshot != null) {
            experimentIds = snapshot.getExperimentIds();
            featureKeys = snapshot.getFeatureKeys();
        }

        StreamUtils.update(adler32, StreamUtils.toBytes(experimentIds));
        StreamUtils.update(adler32, StreamUtils.toBytes(featureKeys));

        return adler32.getValue();
    }

    /**
     * The lifecycle callbacks do nothing here.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    /**
     * With the baseline active, the event goes through enqueueOrApply without forcing. With the
     * cache active, it is timestamped by the scheduler and stored only in baseState, so it takes
     * effect when restoreBaseline later switches back.
     */
    public synchronized void enqueueEvent(final ExperimentRequestSet request, final String track,
                              final String assignmentHash, final ExperimentUpdate response, final Set<Long> runningExperiments,
                              final EvalContext evalContext) {
        if (!isCacheActive()) {
            enqueueOrApply(request, track, assignmentHash, false, response, runningExperiments, evalContext);
            return;
        }

        CacheItem item = new CacheItem(appKey, track, assignmentHash, config.getScheduler().now(), request, runningExperiments);
        baseState.store(item);
    }

    public synchronized void fetchAndApply(
            final ExperimentUpdate response,
            final Set<Long> runningExperiments,
            final EvalContext evalContext,
            final Runnable onFinished) {

        // Replays the item buffered in the current state; when there is none, onFinished still
        // runs so the caller's completion is not lost.
        CacheItem bufferedState = currentState.getItem();
        if (bufferedState == null) {
            Log2.warn(TAG, MESSAGES[5]);
            onFinished.run();
            return;
        }

        final ImageRequestSet request = bufferedState.getRequest();
        // Experiment request sets carry the response, buffered item and context in an
        // ApplyUpdateCallback; any other request set first reloads the snapshot from the work
        // queue and completes through a FinishCallback.
        if (request instanceof ExperimentRequestSet) {
            dispatch(request, new ApplyUpdateCallback(this, request, response, bufferedState,
                    runningExperiments, evalContext, onFinished));
        } else {
            snapshot = SnapshotLoader.load(context.read(), config);
            dispatch(request, new FinishCallback(this, onFinished));
        }
    }

    private synchronized void applyUpdate(final ImageRequestSet request, final ExperimentUpdate response,
                                          final CacheItem cacheItem, final Set<Long> runningExperiments,
                                          final EvalContext evalContext) {
        CacheItem current = getCurrent();
        // Drops a stale result: if the current item's version is 5, a request of version 4 is
        // ignored, while 5 or higher goes on.
        if (current != null && current.getRequest().getVersion() > request.getVersion()) {
            return;
        }

        // The cast relies on the caller passing an ExperimentRequestSet, as fetchAndApply's first
        // branch does.
        processResponse((ExperimentRequestSet) request, response, cacheItem, runningExperiments, evalContext);
    }

    static Runnable createQueuedRunnable(ImageRequestSet request, SourceChain<ImageSource> sources, Runnable onFinished) {
        return new QueuedDispatchTask(sources, onFinished, request);
    }

    private static Runnable createRunnable(ImageRequestSet request, SourceChain<ImageSource> sources, Runnable onFinished) {
        return new DispatchTask(sources, onFinished, request);
    }

    /**
     * Each dispatch starts a new SourceChain over all sources and runs the task on the calling
     * thread.
     */
    private void dispatchQueued(ImageRequestSet request, Runnable onFinished) {
        SourceChain<ImageSource> remaining = SourceChain.of(sources);
        createQueuedRunnable(request, remaining, onFinished).run();
    }

    private void dispatch(ImageRequestSet request, Runnable onFinished) {
        SourceChain<ImageSource> remaining = SourceChain.of(sources);
        createRunnable(request, remaining, onFinished).run();
    }

    /**
     * Does nothing when the configuration is disabled or the baseline is already active.
     */
    void handleRetry() {

        if (!config.getConfiguration().isEnabled()) {
            return;
        }

        if (!isCacheActive()) {
            return;
        }

        // First retry refreshes the cached state, the second falls back to the baseline
        retryCount++;
        // Trace: the first call moves the count from 0 to 1 and refreshes; the second moves it to
        // 2 and restores the baseline, after which isCacheActive is false and later calls return
        // early.
        if (retryCount == 1) {
            currentState.refresh();
        } else if (retryCount == 2) {
            restoreBaseline();
        }
    }

    public void handleResponse(ExperimentRequestSet response) {
        // The switch to cacheState happens under the lock; eventSink and the bridge are called
        // only after the lock is released.
        synchronized (this) {
            retryCount = 0;
            Log2.info(TAG, MESSAGES[4]);
            currentState = cacheState;
            cacheState.refresh();
            cacheState.reset();
        }
        eventSink.apply(response, "", null, true);
        try {
            // A serialization failure is logged and reported, but eventSink has already applied
            // the response.
            bridge.invoke(MESSAGES[2], getChecksum(), new Object[]{JsonUtils.toMap(response.toJson())});
        } catch (JSONException e) {
            Log2.error(TAG, MESSAGES[3], e);
            config.getErrorReporter().report(ErrorCode.SERIALIZATION_FAILED, e);
        }
    }

    public void restoreBaseline() {
        ImageRequestSet request = null;
        CacheItem current;
        synchronized (this) {
            // The outgoing state is refreshed before currentState is pointed at the baseline, and
            // the baseline item is read inside the same lock.
            currentState.refresh();
            currentState = baseState;
            current = currentState.getItem();
            if (current != null) {
                request = current.getRequest();
            }
        }
        // A null request fails instanceof, so eventSink is skipped when the baseline holds no
        // item; the bridge is still called with a null payload.
        if (request instanceof ExperimentRequestSet) {
            eventSink.apply((ExperimentRequestSet) request, current.getTrack(), current.getAssignmentHash(), true);
        }
        bridge.invoke(MESSAGES[0], getChecksum(), new Object[]{null});
    }

    public void handleRawResponse(Map<Object, Object> responseData) {
        // A null map means the cache result is gone, so the manager falls back to the baseline; a
        // parse failure is only logged and reported and leaves the state unchanged.
        if (responseData == null) {
            restoreBaseline();
            return;
        }
        ExperimentRequestSet response = null;
        try {
            response = ExperimentRequestSet.fromJson(JsonUtils.toJsonObject(responseData), config);
        } catch (JSONException e) {
            Log2.error(TAG, MESSAGES[6], e);
            config.getErrorReporter().report(ErrorCode.SERIALIZATION_FAILED, e);
        }

        if (response != null) {
            handleResponse(response);
        }
    }

    synchronized void enqueueOrApply(final ExperimentRequestSet request, final String track, final String hash,
                                     boolean force, final ExperimentUpdate response,
                                     final Set<Long> runningExperiments, final EvalContext evalContext) {
        CacheItem bufferedState = currentState.getItem();
        CacheItem incoming = new CacheItem(appKey, track, hash, config.getScheduler().now(), request, runningExperiments);
        // Dispatches at once when forced or when shouldReplace accepts the new item; otherwise the
        // item is only buffered in the current state for a later fetchAndApply.
        if (force || shouldReplace(bufferedState, incoming)) {
            dispatchQueued(request, new ProcessResponseCallback(this, request.getVersion(), incoming, request, response, runningExperiments, evalContext));
            return;
        }
        currentState.store(incoming);
    }

    /**
     * Converts each event to its JSON map form; fromPayloadMap reverses this when a snapshot is
     * restored.
     */
    private static Map<String, Map<Object, Object>> toPayloadMap(Map<String, Event> events) throws JSONException {
        Map<String, Map<Object, Object>> result = new HashMap<>();
        for (Map.Entry<String, Event> entry : events.entrySet()) {
            result.put(entry.getKey(), JsonUtils.toMap(entry.getValue().toJson()));
        }

        return result;
    }

    private Map<String, Event> fromPayloadMap(Map<String, Map<Object, Object>> events) throws JSONException {
        Map<String, Event> result = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : events.entrySet()) {
            try {
                result.put(entry.getKey(), (Event) VariantKeys.parse(JsonUtils.toJsonObject(entry.getValue()), config));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }

        return result;
    }

    /**
     * Rebuilds the snapshot from the map forms that saveSnapshot sends through the bridge, with
     * arguments in the same order; on any failure the previous snapshot is kept.
     */
    private synchronized void restoreSnapshot(Map<Object, Object> state,
                                              Map<String, Map<Object, Object>> payloadEvents,
                                              Map<String, Map<Object, Object>> payloadHiddenEvents,
                                              Map<String, Long> ids,
                                              Set<Long> experimentIds, Set<String> featureKeys,
                                              List<Object> payloadImages) {
        try {
            snapshot = new Snapshot(CacheItem.fromJson(JsonUtils.toJsonObject(state), config),
                    fromPayloadMap(payloadEvents), fromPayloadMap(payloadHiddenEvents), ids,
                    experimentIds, featureKeys, ImageRequest.fromJsonArray(JsonUtils.toJsonArray(payloadImages)));
        } catch (JSONException e) {
            Log2.error(TAG, MESSAGES[9], e);
            config.getErrorReporter().report(ErrorCode.SERIALIZATION_FAILED, e);
        } catch (ConditionException e) {
            Log2.error(TAG, MESSAGES[10], e);
            config.getErrorReporter().report(ErrorCode.SERIALIZATION_FAILED, e);
        }
    }

    private synchronized void saveSnapshot(final CacheItem item,
                                           Map<String, Event> events,
                                           Map<String, Event> hiddenEvents,
                                           Map<String, Long> ids,
                                           Set<Long> experimentIds,
                                           Set<String> featureKeys, List<ImageRequest> images) {
        // The snapshot is replaced before the bridge call, so the checksum sent reflects the new
        // ids and keys even if serialization then fails.
        snapshot = new Snapshot(item, events, hiddenEvents,
                ids, experimentIds, featureKeys, images);

        try {
            bridge.invoke(MESSAGES[16], getChecksum(), new Object[]{JsonUtils.toMap(item.toJson()), toPayloadMap(events),
                    toPayloadMap(hiddenEvents), ids, experimentIds, featureKeys,
                    JsonUtils.toList(ImageRequest.toJsonArray(images))});
        } catch (JSONException e) {
            Log2.error(TAG, MESSAGES[17], e);
            config.getErrorReporter().report(ErrorCode.SERIALIZATION_FAILED, e);
        }
    }

    private synchronized void processResponse(final ExperimentRequestSet request, final ExperimentUpdate response,
                                              final CacheItem incoming, final Set<Long> runningFeatures,
                                              final EvalContext contextToEval) {
        List<ValueEntry> contentUpdateList = new ArrayList<>(response.getContentUpdates());
        Map<Long, ValueEntry> experimentUpdateMap = response.getExperimentUpdates();
        // The environment is updated before the evaluation context is derived, so withEnvironment
        // sees the new environment.
        environment.update(request.getEnvironmentSpec(), contextToEval);
        EvalContext evalContext = contextToEval.withEnvironment(environment.getCurrent())
                .withAttributes(session.getAttributes()).withVersion(request.getVersion());

        Map<String, Event> savedApplications = new HashMap<>();
        Map<String, Event> events = new HashMap<>();
        Map<String, Long> ids = new HashMap<>();
        Map<Long, ValueEntry> applied = new HashMap<>();
        Set<Long> storedFeatures = new HashSet<>();
        List<ImageRequest> images = new ArrayList<>();
        ResultAccumulator accumulator = ResultAccumulator.create();

        // Computed once and used by every style rule below.
        boolean requestConditionsUnmet = !allMatch(request.getConditions(), evalContext);

        // The simple pipeline runs only when no features are running; the events it fills into
        // savedApplications are saved as the snapshot's hidden events.
        if (runningFeatures.isEmpty()) {
            buildSimplePipeline(request, savedApplications, ids,
                    images, evalContext, config);
        }

        Set<String> supportedKeys = collectSupportedKeys(request,
                runningFeatures, evalContext);
        // Fills applied, events, storedFeatures, ids, images and the accumulator, which later
        // steps read.
        buildPipeline(request, experimentUpdateMap, applied, events,
                storedFeatures, ids, images, accumulator, runningFeatures,
                evalContext, clientId, config);

        for (StyleRule rule : request.getStyleRules()) {
            // A rule's request is kept if any match condition holds, or if all required conditions
            // hold and the request's own conditions are met. Example: no match condition true, all
            // required true, request conditions unmet, so the rule is skipped.
            if (!anyMatches(rule.getMatchConditions(), evalContext) &&
                    !(allMatch(rule.getRequiredConditions(), evalContext) &&
                            !requestConditionsUnmet)) {
                continue;
            }

            images.add(rule.getRequest());
        }

        // Updates the pipeline did not apply are carried on as content updates.
        for (Map.Entry<Long, ValueEntry> entry : experimentUpdateMap.entrySet()) {
            final Long featureId = entry.getKey();
            if (!applied.containsKey(featureId)) {
                contentUpdateList.add(entry.getValue());
            }
        }

        // Results are stored before the snapshot is saved and listeners are notified.
        storage.save(accumulator.getResult());

        saveSnapshot(incoming, events, savedApplications, ids, storedFeatures,
                supportedKeys, images);
        sendUpdate(new ExperimentUpdate(applied,
                contentUpdateList, -1));

        Log2.debug(TAG, MESSAGES[8] + supportedKeys);
        Log2.verbose(TAG, MESSAGES[7]);
    }

    private static boolean anyMatches(
            List<TrackedItem> criterion,
            EvalContext evalContext) {
        // A null evaluation counts as no match; an empty list gives false, and the list must not
        // be null.
        for (TrackedItem trackedItem : criterion) {
            Boolean result = trackedItem.evaluate(evalContext);
            if (result != null && result) {
                return true;
            }
        }
        return false;
    }

    private static boolean allMatch(List<TrackedItem> criterion, EvalContext evalContext) {
        // A null or empty list counts as all matched; a null evaluation fails the check.
        if (criterion == null) {
            return true;
        }
        for (TrackedItem trackedItem : criterion) {
            Boolean result = trackedItem.evaluate(evalContext);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> collectSupportedKeys(ExperimentRequestSet request,
                                                    Set<Long> runningFeatures,
                                                    EvalContext evalContext) {
        // The collector is linked to the override and consent states, which are also added in that
        // order as filters the request passes through.
        NameCollector collector = new NameCollector();
        OverrideState overrideState = new OverrideState(runningFeatures);
        NameCollector.setOverrideState(collector, overrideState);
        ConsentState consentState = new ConsentState(evalContext);
        NameCollector.setConsentState(collector, consentState);

        FilterChain filters = new FilterChain(collector);
        filters.add(overrideState);
        filters.add(consentState);

        request.accept(filters);
        return NameCollector.getNames(collector);
    }

    private static void buildPipeline(ExperimentRequestSet request, Map<Long, ValueEntry> updates,
                                      Map<Long, ValueEntry> applied,
                                      Map<String, Event> events,
                                      Set<Long> variantIds, Map<String, Long> ids,
                                      List<ImageRequest> images, ResultAccumulator accumulator,
                                      Set<Long> runningFeatures, EvalContext evalContext,
                                      String api, AppContext config) {

        // Visitors run in the order logging, then applier and pruner as a pair; filters are added
        // consent, override, feature flag, evaluation, identity.
        ExperimentApplier master = new ExperimentApplier(updates, applied, variantIds,
                events, ids, images, config);

        LoggingVisitor loggingVisitor = new LoggingVisitor(null);

        ProfilePruner profilePruner = new ProfilePruner(accumulator);

        ConsentState consentState = new ConsentState(evalContext);

        FeatureFlag featureFlagFilter = new FeatureFlag();

        EvaluationConverter evaluationConverter = new EvaluationConverter();
        OverrideState overrideState = new OverrideState(runningFeatures);

        IdentityConverter identityConverter = new IdentityConverter();

        ExperimentPipeline pipeline = new ExperimentPipeline(api,
                new PairVisitor(
                        loggingVisitor, new PairVisitor(
                        master, profilePruner)));
        pipeline.add(consentState);
        pipeline.add(overrideState);
        pipeline.add(featureFlagFilter);
        pipeline.add(evaluationConverter);
        pipeline.add(identityConverter);

        // The cross-links between stages are set after the stages are built and before accept,
        // which must come last.
        EvaluationConverter.setFeatureFlag(evaluationConverter, featureFlagFilter);
        EvaluationConverter.setConsentState(evaluationConverter, consentState);
        EvaluationConverter.setOverrideState(evaluationConverter, overrideState);
        FeatureFlag.setPipeline(featureFlagFilter, pipeline);
        LoggingVisitor.setConsentState(loggingVisitor, consentState);
        LoggingVisitor.setOverrideState(loggingVisitor, overrideState);
        LoggingVisitor.setEvaluationConverter(loggingVisitor, evaluationConverter);
        ProfilePruner.setEvaluationConverter(profilePruner, evaluationConverter);
        ExperimentApplier.setIdentityConverter(master, identityConverter);
        ExperimentApplier.setEvaluationConverter(master, evaluationConverter);
        ExperimentApplier.setOverrideState(master, overrideState);

        request.accept(pipeline);
    }

    private static void buildSimplePipeline(ExperimentRequestSet request,
                                            Map<String, Event> eventsByKey,
                                            Map<String, Long> ids,
                                            List<ImageRequest> images,
                                            EvalContext evalContext,
                                            AppContext config) {
        // The visitor is linked to the config filter and consent state; the pipeline applies
        // consent before config.
        EventVisitor visitor = new EventVisitor(eventsByKey, ids,
                images, config);
        Config configFilter = new Config();
        EventVisitor.setConfig(visitor, configFilter);
        ConsentState consentState = new ConsentState(evalContext);
        EventVisitor.setConsentState(visitor, consentState);
        SimplePipeline pipeline = new SimplePipeline(visitor)
                .add(consentState).add(configFilter);
        request.accept(pipeline);
    }

    private static boolean shouldReplace(CacheItem bufferedState, CacheItem incoming) {
        // Example: buffered version 3 and incoming version 3 on the same track and app key with an
        // experiment request set gives false; a higher version, a different track or app key, or a
        // buffered request that is not an experiment set gives true.
        if (bufferedState == null) {
            return true;
        }
        if (incoming.getRequest().getVersion() > bufferedState.getRequest().getVersion()) {
            return true;
        }
        if (!(bufferedState.getRequest() instanceof ExperimentRequestSet)) {
            return true;
        }
        if (!incoming.getTrack().equals(bufferedState.getTrack())) {
            return true;
        }
        if (!incoming.getAppKey().equals(bufferedState.getAppKey())) {
            return true;
        }
        return false;
    }

    public synchronized void addListener(ResultListener listener) {
        listeners.add(listener);
    }

    private synchronized void sendUpdate(final ExperimentUpdate updateEvent) {
        // Listeners are notified through the scheduler's default executor, while the bridge call
        // runs at once on this thread.
        config.getScheduler().post(ExecutorHolder.DEFAULT, new ResultNotifier(this, updateEvent));
        bridge.invoke(MESSAGES[1], getChecksum(), new Object[0]);
    }

    private synchronized void requestRefresh() {
        // Refresh notification is posted to the default executor rather than run inline.
        config.getScheduler().post(ExecutorHolder.DEFAULT, new RefreshNotifier(this));
    }

    final synchronized boolean isCacheActive() {
        // A reference comparison: any state other than the baseline object counts as the cache
        // being active.
        return currentState != baseState;
    }

    public synchronized CacheItem getCurrent() {
        return currentState.getItem();
    }

    public synchronized Set<Long> getStoredKeys() {
        if (snapshot != null) {
            return snapshot.getExperimentIds();
        }
        // An empty set when no snapshot exists yet.
        return Collections.emptySet();
    }

    public synchronized Snapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Static entry points that let other classes reach the private members applyUpdate,
     * createRunnable and processResponse.
     */
    static void applyUpdateFor(DataSyncManager manager, ImageRequestSet request, ExperimentUpdate response,
                           CacheItem cacheItem, Set runningExperiments, EvalContext evalContext) {
        manager.applyUpdate(request, response, cacheItem, runningExperiments, evalContext);
    }

    static Runnable runnableFor(ImageRequestSet request, SourceChain sources, Runnable onFinished) {
        return createRunnable(request, sources, onFinished);
    }

    static void processResponseFor(DataSyncManager manager, ExperimentRequestSet request, ExperimentUpdate response,
                           CacheItem incoming, Set runningFeatures, EvalContext evalContext) {
        manager.processResponse(request, response, incoming, runningFeatures, evalContext);
    }
}
