/*
 * An immutable value; the no-argument constructor leaves performanceLogger null, so such requests
 * carry no performance logger.
 */
package com.apptimize;

/* What ApiClient's requests carry besides their body: the performance logger, if on */
class RequestInfo {
    final PerfContext performanceLogger;

    RequestInfo() {
        this(null);
    }

    RequestInfo(PerfContext performanceLogger) {
        this.performanceLogger = performanceLogger;
    }
}
