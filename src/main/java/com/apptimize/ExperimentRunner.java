/*
 * Runs A/B test methods and reads typed variables for experiments, and passes metrics, attributes
 * and listener calls on to an experiment controller. runTest looks up the enrolled variant for an
 * experiment name and passes any exposure to invokeTest, which finds a public no-argument method
 * on the test host by reflection, falls back to baseline() when that method can't be used,
 * enrolls, and invokes it. invokeTest hands runtime exceptions back to the caller as return values
 * instead of throwing them. Static helpers check and read configuration Properties against a key
 * set and alias maps that the static initializer builds from texts produced by toChars and decode.
 * Several methods read or change the shared static AppContext.flowCounter and Log2.flowFlag.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ExperimentRunner
{
    /**
     * Tag passed to every Log2 call in this class.
     */
    private static final String logTag = ExperimentRunner.class.getSimpleName();

    /**
     * Set once in the static initializer from a decoded text.
     */
    public static String configName;

    /**
     * The only property names validateProperties accepts; unmodifiable, so it can't change after
     * class initialization.
     */
    static final Set<String> allowedKeys;

    /**
     * Maps a configured value to the value getEndpointUrl returns; unknown values make
     * resolveAlias throw.
     */
    static final Map<String, String> valueAliases;

    /**
     * Alias table used by getRegion, with the same lookup rules as valueAliases.
     */
    static final Map<String, String> fallbackAliases;

    /**
     * Controller that nearly every instance method delegates to; invokeTest receives it as a
     * parameter because it is static.
     */
    private final ExperimentController core;

    private final EventReporter reporter;

    private final AppContext engine;

    private final Context appContext;

    private final String appKey;

    /**
     * Flushed first by flushQueues, before secondaryQueue.
     */
    private final WorkQueue primaryQueue;

    private final WorkQueue secondaryQueue;

    private final ApptimizeOptions options;

    /**
     * Only stored and returned by getProperties; the static configuration readers take their
     * Properties as an argument.
     */
    private final Properties properties;

    // Encoded texts used for log messages and property keys
    private static final String[] texts;

    /**
     * Stores the collaborators unchanged; the only side effect is toggling the shared
     * Log2.flowFlag, which getVariable reads.
     */
    public ExperimentRunner(
        ExperimentController core,
        EventReporter reporter,
        AppContext engine,
        Context appContext,
        String appKey,
        WorkQueue primaryQueue,
        WorkQueue secondaryQueue,
        ApptimizeOptions options,
        Properties properties) {
        int flowCounter = AppContext.flowCounter;
        this.core = core;
        this.reporter = reporter;
        this.engine = engine;
        this.appContext = appContext;
        this.appKey = appKey;
        this.primaryQueue = primaryQueue;
        this.secondaryQueue = secondaryQueue;
        this.options = options;
        this.properties = properties;
        // The shared flag is only flipped while the flow counter is set
        if (flowCounter != 0) {
            Log2.flowFlag = !Log2.flowFlag;
        }
    }

    /**
     * Returns null when the test or baseline ran without a runtime exception escaping, and returns
     * the RuntimeException otherwise, so the caller decides whether to rethrow. Without an
     * exposure, the method named by texts[19] runs and no enrollment is recorded.
     */
    public static RuntimeException invokeTest(
        ApptimizeTest testHost, ExposureEvent exposure, String experimentName, ExperimentController core)
    {
        int flowCounter = AppContext.flowCounter;
        String methodName = texts[19];
        try {
            if (exposure != null) {
                methodName = exposure.getMethodName();
            }

            Method method;
            try {
                // getMethod finds only public methods, inherited ones included, that take no
                // arguments.
                method = testHost.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;
                String alt = null;
                String methodToDisplay = methodName;
                // Retries under an alternate name made by replacing part of the name; only the
                // second branch shows that alternate name in the warning.
                if (methodName.contains(texts[21])) {
                    alt = methodName.replace(texts[37], texts[35]);
                } else if (methodName.contains(texts[25])) {
                    alt = methodName.replace(texts[28], texts[10]);
                    methodToDisplay = alt;
                }
                if (alt != null) {
                    try {
                        method = testHost.getClass().getMethod(alt);
                        methodName = alt;
                    } catch (NoSuchMethodException e2) {
                        method = null;
                    }
                }
                // No usable method: warn and run the baseline so the host still executes some
                // branch.
                if (method == null) {
                    Log2.warn(logTag, texts[18] + methodToDisplay + texts[13] + experimentName + texts[27]);
                    methodName = texts[23];
                    testHost.baseline();
                    return null;
                }
            }
            if (exposure != null) {
                Log2.info(logTag, texts[31] + experimentName + texts[36] + methodName + texts[20]);
            }

            // Make sure the method throws only unchecked exceptions. User methods may not throw checked exceptions.
            for (Class<?> ex : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(ex)) {
                    Log2.warn(logTag, texts[39] + methodName + texts[26] + experimentName + texts[24]);
                    methodName = texts[41];
                    testHost.baseline();
                    return null;
                }
                // When flowCounter is non-zero, only the first declared exception type is checked.
                if (flowCounter != 0) {
                    break;
                }
            }

            // Enrollment happens only after the method passed the lookup and exception checks, and
            // only when both an exposure and a controller are present.
            if (exposure != null) {
                if (core != null) {
                    final String countEvent = VariantKeys.buildKey(texts[40], null, experimentName);
                    core.enrollByKey(countEvent);
                }
            }

            try {
                method.invoke(testHost);
                return null;
            } catch (IllegalAccessException e) {
                Log2.error(logTag, texts[30] + methodName + texts[32] + experimentName + texts[17], e);
                methodName = texts[38];
                testHost.baseline();
                return null;
            } catch (InvocationTargetException wrappedException) {
                // A RuntimeException thrown by the test method itself is unwrapped and returned;
                // other causes, such as an Error, are logged and null is returned.
                if (wrappedException.getCause() instanceof RuntimeException) {
                    Log2.error(logTag, texts[34] + methodName + texts[16] + experimentName + texts[29], wrappedException);
                    return (RuntimeException)wrappedException.getCause();
                } else {
                    Log2.error(logTag, texts[11] + methodName + texts[12] + experimentName + texts[15], wrappedException);
                    return null;
                }
            }
        } catch (RuntimeException scanException) {
            Log2.error(logTag, texts[14] + methodName + texts[22] + experimentName + texts[33], scanException);
            return scanException;
        }
    }

    /**
     * Looks up the variant stored under a key built from the experiment name. Only an
     * ExposureEvent is forwarded; a missing or other kind of event leaves exposure null, so
     * invokeTest runs the default method without enrolling.
     */
    public RuntimeException runTest(String s, ApptimizeTest test) {
        ExposureEvent exposure = null;
        try {
            final Event enrolledVariantValue = core.getVariant(VariantKeys.buildKey(texts[65], null, s));
            if (enrolledVariantValue == null) {
                Log2.debug(logTag, texts[67] + s + texts[64]);
                if (AppContext.flowCounter != 0) {
                    Log2.info(logTag, texts[63] + s + texts[62]);
                }
            } else if (enrolledVariantValue instanceof ExposureEvent) {
                exposure = (ExposureEvent)enrolledVariantValue;
            } else {
                Log2.info(logTag, texts[63] + s + texts[62]);
            }

        } catch (Exception e) {
            Log2.error(logTag, texts[66], e);
            try {
                test.baseline();
                return null;
            } catch (RuntimeException e2) {
                return e2;
            }
        }
        return invokeTest(test, exposure, s, core);
    }

    public ExperimentController getCore() {
        return core;
    }

    public EventReporter getSession() {
        return reporter;
    }

    public ExperimentController getExperimentManager() {
        return engine.getExperimentManager();
    }

    public void trackEvent(String eventName) {
        core.incrementCounter(eventName);
    }

    public void recordMetric(String eventName, double eventValue) {
        core.recordValue(eventName, eventValue);
    }

    public void setMetric(String key, double value) {
        core.setValue(key, value);
    }

    /**
     * Passes a new HashMap copy of the attributes, so later changes by the caller don't reach the
     * controller; a null map makes the HashMap constructor throw NullPointerException.
     */
    public void recordEvent(String eventName, AttributeType eventValueType, Map<String, Object> eventAttributes) {
        core.logEvent(eventName, eventValueType, new HashMap<String, Object>(eventAttributes));
    }

    /**
     * Checks run in order: missing variant, type mismatch, then the nested string value. Each
     * check that fails returns the variable's default. Only a variant that passes all three is
     * enrolled and its value returned.
     */
    public <T> T getVariable(ApptimizeVar<T> var) {
        int flowCounter = AppContext.flowCounter;
        final T defaultValue = VarAccessor.getDefaultValue(var);
        final String key = VarAccessor.getKey(var);
        final Event event = core.getVariant(key);

        if (event == null) {
            Log2.debug(logTag, texts[53] + VariantKeys.formatKey(key) + texts[54]);
            return defaultValue;
        }

        // A type mismatch is logged and also reported as INVALID_VARIABLE through the engine's
        // error reporter.
        if (!event.getType().equals(VarAccessor.getType(var))) {
            Log2.warn(
                logTag,
                texts[58] + VariantKeys.formatKey(key) + texts[57] + event.getType()
                    + texts[51]
            );
            engine.getErrorReporter().report(ErrorCode.INVALID_VARIABLE);
            return defaultValue;
        }

        final String stringValidValue = VarAccessor.getNestedType(var);
        // When the variable declares a nested type string, the event must be a
        // StringExperimentValue whose string equals it exactly; anything else is rejected like a
        // type mismatch.
        if (stringValidValue != null) {
            if (event instanceof StringExperimentValue) {
                final String actualValue = ((StringExperimentValue)event).getStringValue();
                if(!stringValidValue.equals(actualValue)) {
                    Log2.warn(
                        logTag,
                        texts[55] + VariantKeys.formatKey(key) + texts[49] + actualValue + texts[50]
                    );
                    engine.getErrorReporter().report(ErrorCode.INVALID_VARIABLE);
                    return defaultValue;
                }
            } else {
                Log2.warn(
                    logTag,
                    texts[48] + VariantKeys.formatKey(key) + texts[56]
                );
                engine.getErrorReporter().report(ErrorCode.INVALID_VARIABLE);
                return defaultValue;
            }
        }

        core.enrollByKey(key);

        T value;
        // A variant marked usesDefault yields the variable's own default, unless flowCounter is
        // non-zero, in which case the event value is used.
        if (event.usesDefault()) {
            value = defaultValue;
            if (flowCounter != 0) {
                value = (T)event.getValue();
            }
        } else {
            value = (T)event.getValue();
        }
        Log2.info(
            logTag,
            texts[52] + VariantKeys.formatKey(key) + texts[47] + value + ""
        );

        // Advances the shared flow counter while the flag is set
        if (Log2.flowFlag) {
            // Increments the local copy read at method entry and writes it back; e.g. a counter of
            // 0 becomes 1.
            flowCounter++;
            AppContext.flowCounter = flowCounter;
        }
        return value;
    }

    public void setAttribute(String key, Object value) {
        core.setAttribute(key,value);
    }

    public void setScopedAttribute(AttributeScope scope, String key, Object value) {
        core.setAttributeIn(scope, key, value);
    }

    public void setScopedAttributes(AttributeScope scope, Map<String, Object> values) {
        core.setAttributes(scope, values);
    }

    public void clearScope(AttributeScope scope) {
        core.clearAttributes(scope);
    }

    public Map<String, Object> getScopedAttributes(AttributeScope scope) {
        return core.getAttributesByKind(scope);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return core.getExperimentInfo();
    }

    public Map<Long, Map<String, Object>> getExperimentSnapshots() {
        return core.getEnrolledData();
    }

    public String getUserId() {
        return core.getAppKey();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        core.setRunListener(listener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        core.addProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        core.removeProcessedListener(listener);
    }

    /**
     * Each property must have a non-null value and a name in allowedKeys, otherwise
     * ConfigException names the offending key. Valid values are trimmed in place, so later readers
     * such as Long.parseLong see no surrounding whitespace.
     */
    public static void validateProperties(Properties properties) {
        int flowCounter = AppContext.flowCounter;
        final Enumeration<?> propNames = properties.propertyNames();
        while (propNames.hasMoreElements()) {
            final String key = (String)propNames.nextElement();
            final String value = properties.getProperty(key);
            if (value == null || !allowedKeys.contains(key)) {
                throw new ConfigException(texts[42] + key);
            }
            properties.setProperty(key, value.trim());
            // A non-zero flowCounter stops the scan after the first property.
            if (flowCounter != 0) {
                break;
            }
        }
    }

    /**
     * When the texts[8] key is present, the value under texts[7] is returned as is; otherwise the
     * texts[6] value is mapped through valueAliases. Returns null when neither key is present.
     */
    public static String getEndpointUrl(Properties properties) {
        if (properties.containsKey(texts[8])) {
            return properties.getProperty(texts[7]);
        } else {
            return resolveAlias(properties, texts[6], valueAliases);
        }
    }

    /**
     * Same pattern as getEndpointUrl, using the texts[3], texts[4] and texts[5] keys and
     * fallbackAliases.
     */
    public static String getRegion(Properties properties) {
        if (properties.containsKey(texts[3])) {
            return properties.getProperty(texts[4]);
        } else {
            return resolveAlias(properties, texts[5], fallbackAliases);
        }
    }

    /**
     * Returns the texts[60] property only when the texts[59] key is present, otherwise null.
     */
    public static String getExperimentOverrides(Properties properties) {
        return properties.containsKey(texts[59]) ? properties.getProperty(texts[60]) : null;
    }

    /**
     * An absent key yields null. A present value that isn't an alias throws ConfigException with
     * the key and value instead of passing the raw value through.
     */
    private static String resolveAlias(Properties properties, String key, Map<String, String> aliases) {
        if (properties.containsKey(key)) {
            final String value = properties.getProperty(key);
            if (aliases.containsKey(value)) {
                return aliases.get(value);
            } else {
                throw new ConfigException(texts[1] + key + texts[0] + value);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null unless a region resolves, so the interval is ignored without one; getRegion can
     * also throw ConfigException first. Values below 3000 are raised to 3000 and logged: "1500"
     * gives 3000, "5000" stays 5000, and "abc" throws ConfigException.
     */
    public static Long getPollInterval(Properties properties) {
        String regionInfo = getRegion(properties);
        if (regionInfo == null) {
            return null;
        }

        String value = properties.getProperty(texts[70]);
        if (value != null) {
            try {
                Long intValue = Long.parseLong(value);
                // parseLong returns a primitive that is boxed here, so this check always passes.
                if (intValue != null) {
                    if (intValue < 3000) {
                        intValue = 3000L;
                        Log2.info(logTag, texts[68]);
                    }
                }
                return intValue;
            }
            catch (NumberFormatException ex) {
                throw new ConfigException(texts[69]);
            }
        }
        else {
            return null;
        }
    }

    /**
     * Same rules as getPollInterval under its own key: region required, minimum 3000, and
     * ConfigException on a non-numeric value.
     */
    public static Long getSyncInterval(Properties properties) {
        String regionInfo = getRegion(properties);
        if (regionInfo == null) {
            return null;
        }

        String value = properties.getProperty(texts[45]);
        if (value != null) {
            try {
                Long intValue = Long.parseLong(value);
                if (intValue != null) {
                    if (intValue < 3000) {
                        intValue = 3000L;
                        Log2.info(logTag, texts[46]);
                    }
                }
                return intValue;
            }
            catch (NumberFormatException ex) {
                throw new ConfigException(texts[44]);
            }
        }
        else {
            return null;
        }
    }

    /**
     * Three states: absent gives null, "true" in any case gives TRUE, and any other text gives
     * FALSE.
     */
    public static Boolean getPerformanceLoggingEnabled(Properties properties) {
        final String value = properties.getProperty(texts[2]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return null;
        }
    }

    public static String getAppKey(Properties properties) {
        return properties.getProperty(texts[43]);
    }

    /**
     * Absent means false; otherwise only "true", ignoring case, enables it.
     */
    public static boolean isDeveloperModeForced(Properties properties) {
        final String value = properties.getProperty(texts[61]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    /**
     * Same parsing as isDeveloperModeForced under a different key.
     */
    public static boolean isOfflineMode(Properties properties) {
        final String value = properties.getProperty(texts[9]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    /**
     * Flushes primaryQueue before secondaryQueue; if the first flush throws, the second queue
     * isn't flushed.
     */
    public void flushQueues() {
        primaryQueue.flush();
        secondaryQueue.flush();
    }

    public android.content.Context getAppContext() {
        return appContext;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Builds an exposure directly from the given names, so the named method runs and enrollment is
     * recorded without consulting the enrolled variant.
     */
    public RuntimeException runTestMethod(ApptimizeTest testHost, String experimentName, final String methodName) {
        return invokeTest(testHost, new ExposureEvent(experimentName, methodName, false, null, null), experimentName, core);
    }

    /**
     * Runs before any static member is used, so texts, allowedKeys and both alias tables are
     * filled before validateProperties or the readers touch them. Every entry passes through
     * toChars and then decode.
     */
    static
    {
        texts = new String[71];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = decode(toChars(""));
        }
        configName = decode(toChars(""));
        Set<String> keys = new HashSet<String>();
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        // Duplicate entries collapse in the set, so it holds at most ten names.
        allowedKeys = Collections.unmodifiableSet(keys);

        Map<String, String> aliases = new HashMap<String, String>();
        aliases.put(decode(toChars("")), decode(toChars("")));
        aliases.put(decode(toChars("")), decode(toChars("")));
        aliases.put(decode(toChars("")), decode(toChars("")));
        aliases.put(decode(toChars("")), decode(toChars("")));
        // Later puts with an equal key replace earlier ones, so each table holds at most four
        // aliases.
        valueAliases = Collections.unmodifiableMap(aliases);

        aliases = new HashMap<String, String>();
        aliases.put(decode(toChars("")), decode(toChars("")));
        aliases.put(decode(toChars("")), decode(toChars("")));
        aliases.put(decode(toChars("")), decode(toChars("")));
        aliases.put(decode(toChars("")), decode(toChars("")));
        fallbackAliases = Collections.unmodifiableMap(aliases);
    }

    // Single-character texts carry an extra mask on their only character
    private static char[] toChars(String s)
    {
        // Returns the string's characters as a new array, which decode then changes in place. For
        // a one-character text, the 0x4c mask followed by decode's 104 at index 0 gives a net mask
        // of 0x24.
        char[] s1 = s.toCharArray();
        if (s1.length == 1) {
            s1[0] = (char) (s1[0] ^ 0x4c);
        }
        return s1;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, in the cycle 104,
     * 106, 1, 84, 76; e.g. index 7 gives 7 % 5 = 2, so that character is XORed with 1. Because XOR
     * undoes itself, the same cycle also produces the stored form. The result is interned, so
     * equal decoded texts share one instance.
     */
    private static String decode(char[] s1)
    {
        int len = s1.length;
        for(int i = 0; len > i; ++i) {
            char c = s1[i];
            switch(i%5) {
                case 0: c = (char)(c ^ 104); break;
                case 1: c = (char)(c ^ 106); break;
                case 2: c = (char)(c ^ 1); break;
                case 3: c = (char)(c ^ 84); break;
                default: c = (char)(c ^ 76); break;
            }
            s1[i] = c;
        }
        return new String(s1).intern();
    }
}
