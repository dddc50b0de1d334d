/*
 * Logs each error code as a warning. A Throwable detail is attached as the stack trace, and any
 * other detail is appended after the code's name and a space.
 */
package com.apptimize;

/* Receives the SDK's error reports and logs them */
class ErrorReporter {
    private static final String TAG = ErrorReporter.class.getSimpleName();

    void report(ErrorCode code) {
        report(code, null);
    }

    void report(ErrorCode code, Object details) {
        if (details instanceof Throwable) {
            Log2.warn(TAG, code.name(), (Throwable) details);
        } else {
            Log2.warn(TAG, details == null ? code.name() : code.name() + ' ' + details);
        }
    }
}
