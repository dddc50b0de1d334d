/*
 * Starts the experiment runtime: it resolves the endpoint, app key and performance logging from
 * feature flags and configurable properties, then builds the network client, work queues, stores
 * and activity tracking. These are wired into an ExperimentController, which is published to the
 * runtime and to static Apptimize fields. A license check decides whether an EventReporter is
 * created, and method-hook support decides whether a ViewHookRegistry is built. All of this runs
 * under Apptimize.lock, and the order of steps matters because later objects take earlier ones as
 * constructor arguments.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;

/**
 * The fields are assigned once in the constructor and only read by run.
 */
final class AppInitializer implements Runnable {
    final String inputAppKey;

    final Context context;

    final Properties configurableProperties;

    final ApptimizeOptions options;

    final DeviceState pairingInfo;

    /**
     * A table of decoded messages and keys, built once when the class loads and read by index in
     * run.
     */
    private static final String[] strings = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "", "", ""
    });

    AppInitializer(String inputAppKey, Context context, Properties configurableProperties,
                   ApptimizeOptions options, DeviceState pairingInfo) {
        this.inputAppKey = inputAppKey;
        this.context = context;
        this.configurableProperties = configurableProperties;
        this.options = options;
        this.pairingInfo = pairingInfo;
    }

    // Each character is XORed with a repeating five value mask.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        // The mask is chosen by position modulo 5, so character index 7 uses the third mask value
        // (69), and the cycle restarts every five characters.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int k = 0;
            while (k < chars.length) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
                k++;
            }
            // intern returns the pooled canonical instance, so equal decoded strings share one
            // object.
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public void run() {
        // flowFlag is read once, so every branch below sees the same value even if the static
        // field changes during setup.
        boolean flowFlag = Apptimize.flowFlag;
        try {
            // Any other code that synchronizes on this lock waits until the controller, reporter
            // and registry are all set up.
            synchronized (Apptimize.lock) {
                Log2.info(Apptimize.tag, strings[8] + inputAppKey + strings[6]);
                // The perf context is closed near the end, after the reporter connects; a
                // ConfigException skips the call to end.
                PerfContext perfContext = PerfContext.begin();

                String rawDeviceID = DeviceInfo.loadStoredString(context, Apptimize.runtime);
                // Endpoint precedence: the table default, then FeatureFlags.endpointUrl, then the
                // configurable properties, so a value set in the properties wins over the flag.
                String rawEndpoint = strings[3];

                if (FeatureFlags.endpointUrl != null) {
                    rawEndpoint = FeatureFlags.endpointUrl;
                }
                String envEndpointUrl = ExperimentRunner.getEndpointUrl(configurableProperties);
                if (envEndpointUrl != null) {
                    rawEndpoint = envEndpointUrl;
                }

                Boolean envPerformanceLoggingEnabled =
                        ExperimentRunner.getPerformanceLoggingEnabled(configurableProperties);
                // A non-null property value overrides the feature flag; null means the property is
                // unset.
                boolean performanceLoggingEnabled = envPerformanceLoggingEnabled != null ?
                        envPerformanceLoggingEnabled : FeatureFlags.performanceLoggingEnabled;

                RequestInfo requestInfo;
                // The performance logger is created lazily the first time it is needed; when
                // flowFlag is set, the logging RequestInfo is replaced by a plain one.
                if (performanceLoggingEnabled) {
                    if (FeatureFlags.performanceLogger == null) FeatureFlags.initPerformanceLogger();
                    requestInfo = new RequestInfo(FeatureFlags.performanceLogger);
                    if (flowFlag) requestInfo = new RequestInfo();
                } else {
                    requestInfo = new RequestInfo();
                }

                String envAppKey = ExperimentRunner.getAppKey(configurableProperties);
                // A property-supplied key overrides the constructor key, and this resolved appKey
                // is then used by the client, the license check, the controller and the reporter.
                String appKey = envAppKey != null ? envAppKey : inputAppKey;

                WorkQueue restQueue = WorkQueues.open(context, QueueName.REST, ThreadPools.background);
                WorkQueue timerQueue = WorkQueues.open(context, QueueName.TIMER, ThreadPools.background);

                Apptimize.imageCallbacks = new ImageCallbacks(context, Apptimize.imageCacheSettings,
                        Apptimize.runtime);

                NameValuePair clientVersion =
                        new NameValuePair(DeviceInfo.platform(), DeviceInfo.platformVersion());

                ApiClient networkLayer = new ApiClient(requestInfo, new SecureRandom(),
                        clientVersion, appKey, Apptimize.runtime, Apptimize.imageCallbacks);

                // Both && conditions and then the || chain short-circuit, so verifyLicense, which
                // uses the network client, runs only when pairing and developer mode are allowed
                // and the device is neither forced into developer mode nor debuggable.
                boolean isDeviceLicensed = !FeatureFlags.pairingDisabled &&
                        !options.isDeveloperModeDisabled() &&
                        (ExperimentRunner.isDeveloperModeForced(configurableProperties) ||
                                DeviceInfo.isDebuggable(context, Apptimize.runtime) ||
                                DeviceInfo.verifyLicense(context, appKey, pairingInfo,
                                        networkLayer, Apptimize.runtime));
                // With foreign activity, multiprocess mode logs an info line, and without that
                // mode (or with flowFlag) an error is logged and MULTIPROCESS_CONFLICT is
                // reported; without foreign activity, multiprocess mode only logs a warning.
                if (DeviceInfo.hasForeignActivity(context)) {
                    boolean multiprocess = options.isMultiprocessModeEnabled();
                    if (multiprocess) {
                        Log2.info(Apptimize.tag, strings[11]);
                    }
                    if (!multiprocess || flowFlag) {
                        Log2.error(Apptimize.tag, strings[10]);
                        Apptimize.runtime.getErrorReporter().report(ErrorCode.MULTIPROCESS_CONFLICT);
                    }
                    if (flowFlag && options.isMultiprocessModeEnabled()) {
                        Log2.warn(Apptimize.tag, strings[7]);
                    }
                } else if (options.isMultiprocessModeEnabled()) {
                    Log2.warn(Apptimize.tag, strings[7]);
                }

                AttributeStore attributeStore = new AttributeStore();
                UserIdStore userIDStore = new UserIdStore();
                HistoryStore historyStore = new HistoryStore();
                // The user-ID store is installed before pending attributes are replayed into it,
                // so attributes set before initialization are kept; the pending map is then
                // cleared unless retainPending is set.
                Apptimize.runtime.setUserIdentity(userIDStore);
                Apptimize.userIdStore = userIDStore;
                for (Map.Entry<AttributeKey, String> pending : Apptimize.pendingAttributes.entrySet()) {
                    userIDStore.set(UpdateType.USER_ID, pending.getKey(), pending.getValue());
                }
                if (!Apptimize.retainPending) Apptimize.pendingAttributes.clear();

                TaskExecutor sdkExecutor = new TaskExecutor(TaskScheduler.executor);
                EventSync analyticsEventStore =
                        new EventSync(restQueue, userIDStore, EventStorage.create(restQueue), Apptimize.eventCallbacks,
                                Apptimize.runtime, new PendingBuffer(restQueue), sdkExecutor);
                // scheduleReady is called here, while markReady waits until the end of run, after
                // the controller and importer exist.
                analyticsEventStore.scheduleReady();

                EnrollmentStore enrollmentStore = new EnrollmentStore();

                CacheState experimentStateStore =
                        new CacheState(restQueue, Apptimize.runtime, false);

                MetricEvaluatableStore metricEvaluatableStore =
                        new MetricEvaluatableStore();

                ActivityHost activityHost = new ActivityHost();
                ActivityListener activityListener =
                        new ApplicationActivityListener((Application) context.getApplicationContext());
                activityListener.addCallback(new HostLifecycleCallback(activityHost));
                ActivityLifecycleTracker activityTracker =
                        new ActivityLifecycleTracker(activityListener, Apptimize.runtime, null);
                // The tracker gets the shared lifecycle here and is registered with the controller
                // after that controller is built.
                activityTracker.onResult(Apptimize.lifecycle);
                ViewUtils imageLoader = new ViewUtils(context, activityHost,
                        ThreadPools.background, Apptimize.imageCallbacks, Apptimize.runtime);

                HookRegistry hookRegistry = new HookRegistry();

                ImageSource imageSource;
                // When useEmptyImageSource is true, a ClockAdapter over the runtime scheduler
                // replaces the image loader, unless flowFlag is set.
                if (Apptimize.useEmptyImageSource()) {
                    imageSource = new ClockAdapter(Apptimize.runtime.getScheduler());
                    if (flowFlag) imageSource = imageLoader;
                } else {
                    imageSource = imageLoader;
                }

                EventSender eventSender = new EventSender(networkLayer, rawEndpoint, sdkExecutor);
                ExperimentController experimentController =
                        new ExperimentController(experimentStateStore,
                                analyticsEventStore, historyStore, new Metrics(), attributeStore,
                                metricEvaluatableStore, hookRegistry, enrollmentStore,
                                Apptimize.runListener, Apptimize.processedListeners,
                                DeviceSettings.load(context, Apptimize.runtime),
                                appKey, rawDeviceID, Apptimize.pendingConfiguration, Apptimize.pendingOverrides,
                                restQueue, timerQueue, imageSource, eventSender,
                                context.getApplicationContext(),
                                Apptimize.runtime, Apptimize.runtime.getScheduler(),
                                options.isExplicitEnablingRequired(),
                                options.isThirdPartyEventExportingEnabled());
                // The pending configuration is cleared only after being passed to the controller,
                // so a later initialization does not reuse it.
                Apptimize.pendingConfiguration = null;
                Apptimize.runtime.setController(experimentController);
                experimentController.registerHandler(activityTracker);

                // The config is downloaded from the endpoint itself.
                Apptimize.sessionManager = new SessionManager(networkLayer,
                        experimentController, rawEndpoint, Apptimize.runtime, ThreadPools.background);
                // The session manager is built only after the controller is published to the
                // runtime, and sync starts immediately.
                Apptimize.sessionManager.sync();

                EventReporter eventReporter = null;

                // Only a licensed device gets an EventReporter; otherwise it stays null, which
                // later skips listener wiring and connect.
                if (isDeviceLicensed) {
                    String deviceName = DeviceInfo.getDeviceName(options, rawDeviceID);
                    Log2.info(Apptimize.tag, String.format(strings[4], deviceName));

                    Log2.debug(Apptimize.tag, strings[5] + rawEndpoint);

                    DebugLogger.init(Apptimize.runtime, context);

                    MessageStoreProcessor msgStoreProcessor = new MessageStoreProcessor(this);

                    UploadDispatcher uploadDispatcher = new UploadDispatcher(rawEndpoint,
                            msgStoreProcessor, Apptimize.runtime);

                    eventReporter = new EventReporter(appKey, rawDeviceID, deviceName,
                            uploadDispatcher, experimentController,
                            Apptimize.sessionManager, Apptimize.runtime, false);

                    eventReporter.bind(activityTracker);

                    // The same foreign-activity-without-multiprocess condition that reported a
                    // conflict earlier also sends a status through the reporter.
                    if (DeviceInfo.hasForeignActivity(context) && !options.isMultiprocessModeEnabled()) {
                        eventReporter.sendStatus(strings[9]);
                    }
                    // With flowFlag, the reporter is dropped after setup, so the runner and
                    // registry receive null.
                    if (flowFlag) {
                        Log2.info(Apptimize.tag, strings[2]);
                        eventReporter = null;
                    }
                } else {
                    Log2.info(Apptimize.tag, strings[2]);
                }

                Apptimize.experimentRunner =
                        new ExperimentRunner(experimentController, eventReporter, Apptimize.runtime,
                                context, appKey, restQueue,
                                timerQueue, options, configurableProperties);

                // Hook registration follows MethodHooks support; when unsupported, the registry is
                // cleared and any reporter gets an EventReporterListener, and flowFlag can still
                // turn registration back on.
                boolean registerHooks = MethodHooks.isSupported();
                if (!registerHooks) {
                    Apptimize.registry = null;
                    if (eventReporter != null) {
                        eventReporter.setListener(new EventReporterListener(eventReporter, activityHost));
                        registerHooks = flowFlag;
                    }
                }
                if (registerHooks) {
                    // resultHandler replaces the reporter's listener only when both exist.
                    if (Apptimize.resultHandler != null) {
                        if (eventReporter != null) {
                            eventReporter.setListener(Apptimize.resultHandler);
                        }
                        // The controller gets the handler even without an event reporter.
                        experimentController.registerHandler(Apptimize.resultHandler);
                    }

                    // Create a new registry and add it to Apptimize
                    Apptimize.registry =
                            new ViewHookRegistry(context.getClassLoader(), (RegistryHost) Apptimize.hookHost,
                                    eventReporter, Apptimize.runtime, experimentController,
                                    activityHost, imageLoader,
                                    options.isExplicitEnablingRequired());
                }

                // connect is called only after the listener and registry are wired, so the
                // reporter is fully configured before it connects.
                if (eventReporter != null) eventReporter.connect();

                perfContext.end();
                // If the lifecycle is already ready, onLifecycleReady runs immediately.
                if (Apptimize.lifecycle.isReady()) Apptimize.onLifecycleReady();

                // The importer is always created and stored, but it is started only when
                // third-party importing is enabled.
                Apptimize.eventImporter = ThirdPartyEventImporter.create(context, Apptimize.experimentRunner);

                if (options.isThirdPartyEventImportingEnabled()) {
                    Apptimize.eventImporter.start();
                }

                analyticsEventStore.markReady();
                // The resolved app key is stored as a SYSTEM-scope attribute under a key from the
                // table.
                experimentController.setAttributeIn(AttributeScope.SYSTEM, strings[1],
                        appKey);

                // Attaching the lifecycle to the runtime is the last step, after every component
                // exists.
                Apptimize.lifecycle.attach(Apptimize.runtime);
            }
        } catch (ConfigException e) {
            // The exception is logged with a table message and rethrown; leaving the synchronized
            // block releases the lock.
            Log.e(Apptimize.tag, strings[0], e);
            throw e;
        }
    }
}
