/*
 * Starts its clock when it is created; end may be called more than once, and each call measures
 * from the same start.
 */
package com.apptimize;

/* Times a stretch of the SDK's work; end() logs the milliseconds taken */
class PerfContext {
    private static final String TAG = PerfContext.class.getSimpleName();
    private final long start = System.nanoTime();

    static PerfContext begin() {
        return new PerfContext();
    }

    void end() {
        // nanoTime is monotonic, and the division truncates to whole milliseconds, so 2.7 ms is
        // logged as 2.
        Log2.verbose(TAG, String.valueOf((System.nanoTime() - start) / 1000000L));
    }
}
