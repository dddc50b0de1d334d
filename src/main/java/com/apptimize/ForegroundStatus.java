package com.apptimize;

enum ForegroundStatus {
    INITIAL,
    STARTED,
    RESUMED_FROM_BACKGROUND,
    IN_BACKGROUND
}
