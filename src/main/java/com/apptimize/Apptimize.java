/*
 * Static entry point and shared state of the SDK. setup queues a SetupTask on a background pool
 * with the application context, and the start it triggers fills experimentRunner, which app code
 * and tests poll. The static maps and lists hold values gathered before or during the start. The
 * first processed config releases metadataLatch, which applyOptions waits on through
 * MetadataWaitTask.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/* The SDK's facade: the app starts it with setup(); the start leaves the SDK's calls in experimentRunner */
public final class Apptimize {
    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    static final Object lock = new Object();
    static final String tag = Apptimize.class.getSimpleName();
    static final AppContext runtime = new AppContext();
    static final ReentrantLock startLock = new ReentrantLock();
    /**
     * Count of one, so only the first countDown matters; later processed configs find it already
     * at zero.
     */
    static final CountDownLatch metadataLatch = new CountDownLatch(1);
    static final LifecycleState lifecycle = new LifecycleState();
    static boolean flowFlag;
    static boolean stopEarly;
    static boolean initialized;
    static SdkCallback callGuard;

    /**
     * Volatile, so the value written by the background start is seen by other threads polling for
     * it.
     */
    public static volatile ExperimentRunner experimentRunner;
    static SessionManager sessionManager;
    static ImageCallbacks imageCallbacks;
    static Object imageCacheSettings;
    static ListenerRegistry eventCallbacks = new ListenerRegistry();
    static OnExperimentRunListener runListener;
    static final List<OnExperimentsProcessedListener> processedListeners = new ArrayList<>();
    static Map<String, Object> pendingConfiguration = new HashMap<>();
    static Map<String, Object> pendingOverrides = new HashMap<>();
    static ViewHookRegistry registry;
    static RegistryHost resultHandler;
    static Object hookHost;
    static Lifecycle eventImporter;

    static UserIdStore userIdStore;
    static boolean retainPending;
    static final Map<AttributeKey, String> pendingAttributes = new EnumMap<>(AttributeKey.class);
    static boolean forcedVariantsEnabled;
    static final Map<String, String> forcedVariants = new HashMap<>();
    static final Map<ApptimizeVar, Object> dynamicVarValues = new HashMap<>();

    static {
        // The first processed config is the metadata that applyOptions waits for.
        processedListeners.add(metadataLatch::countDown);
    }

    private Apptimize() {
    }

    /* Starts the SDK on a background thread; afterwards the app calls it through experimentRunner */
    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        // Null options become defaults, and the application context is kept rather than the one
        // passed. The call returns before the start has run.
        ThreadPools.background.execute(new SetupTask(options == null ? new ApptimizeOptions() : options,
                context.getApplicationContext(), appKey));
    }

    /* Sets the customer's user id, before or after the start */
    public static void setUserId(String userId) {
        // Runs the update on the caller's thread right away, whether or not the SDK has started.
        new UserIdUpdater(userId).run();
    }

    /* Runs the code-block test's enrolled variant (else its baseline); a variant's exception reaches the caller */
    public static void runTest(String testName, ApptimizeTest test, ApptimizeOptions options) {
        // The supplier returns the exception instead of throwing it, and it is rethrown here
        // unchanged; null means the test ran without one.
        RuntimeException exception = new TestRuntimeExceptionSupplier(test, testName, options).call();
        if (exception != null) {
            throw exception;
        }
    }

    // Loads the facade's statics before a wrapper calls in.
    static void initialize() {
    }

    static void start(Context context, String appKey, DeviceState deviceState, ApptimizeOptions options,
                  Properties properties) {
        new AppInitializer(appKey, context, properties, options, deviceState).run();
    }

    // The settings: the app's manifest meta-data.
    static Properties loadProperties(Context context) {
        Properties properties = new Properties();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    // Every meta-data value is stored as text, and a null value becomes the string
                    // "null".
                    properties.setProperty(key, String.valueOf(info.metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and the method still returns the properties, empty
            // in that case.
            Log2.warn(tag, e.getMessage(), e);
        }
        return properties;
    }

    // Waits, as the options say, for the metadata before going on.
    static void applyOptions(ApptimizeOptions options, UpdateTrigger trigger) {
        new MetadataWaitTask(options, trigger).run();
    }

    static boolean useEmptyImageSource() {
        // True only when image callbacks are set and ask to skip; BitmapFetcher.download makes the
        // same check before fetching.
        return imageCallbacks != null && imageCallbacks.shouldSkip();
    }

    static void onLifecycleReady() {
        // Does nothing until a SessionManager has been set.
        if (sessionManager != null) {
            sessionManager.sync();
        }
    }
}
