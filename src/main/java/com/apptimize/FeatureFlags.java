package com.apptimize;

/* Process-wide switches; endpointUrl overrides the REST base address (tests point it at 127.0.0.1) */
public class FeatureFlags {
    public static volatile String endpointUrl;
    static volatile String requestFormat;
    static boolean performanceLoggingEnabled;
    static PerfContext performanceLogger;
    static boolean pairingDisabled;
    static boolean verbose;
    static boolean debugLogging;
    static boolean recursionCheckEnabled;
    static boolean strictThreading;

    static synchronized void initPerformanceLogger() {
        if (performanceLogger == null) {
            performanceLogger = PerfContext.begin();
        }
    }
}
