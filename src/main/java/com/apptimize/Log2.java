package com.apptimize;

import android.util.Log;

public final class Log2 {
    public static boolean enabled;

    public static boolean debugFlag;

    public static boolean flag;

    public static boolean flipped;

    public static boolean flowFlag;

    // The rank (LogLevelIndex) below which lines are dropped; OFF drops all.
    private static volatile int level;

    private Log2() {
    }

    public static void setLogLevel(ApptimizeOptions.LogLevel logLevel) {
        int rank = LogLevelIndex.logLevels[logLevel.ordinal()];
        level = rank == 0 ? Integer.MAX_VALUE : rank;
    }

    public static void verbose(String tag, String message) {
        if (level <= 1) {
            Log.v(tag, message);
        }
    }

    public static void verbose(String tag, String message, Throwable error) {
        if (level <= 1) {
            Log.v(tag, message, error);
        }
    }

    public static void debug(String tag, String message) {
        if (level <= 2) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable error) {
        if (level <= 2) {
            Log.d(tag, message, error);
        }
    }

    public static void info(String tag, String message) {
        if (level <= 3) {
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message, Throwable error) {
        if (level <= 3) {
            Log.i(tag, message, error);
        }
    }

    public static void warn(String tag, String message) {
        if (level <= 4) {
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable error) {
        if (level <= 4) {
            Log.w(tag, message, error);
        }
    }

    public static void error(String tag, String message) {
        if (level <= 5) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable error) {
        if (level <= 5) {
            Log.e(tag, message, error);
        }
    }
}
