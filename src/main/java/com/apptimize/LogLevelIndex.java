/*
 * Maps each LogLevel constant's ordinal to a fixed rank, from 1 for VERBOSE up to 5 for ERROR.
 * Lookups by rank therefore stay correct if the enum order changes. Any constant not listed keeps
 * rank 0.
 */
package com.apptimize;

class LogLevelIndex {
    static final int[] logLevels = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each assignment has its own guard, so a constant missing at runtime skips only its own
        // rank.
        try {
            logLevels[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevels[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            logLevels[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            logLevels[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            logLevels[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
    }
}
