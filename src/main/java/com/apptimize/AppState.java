/*
 * Declaration order gives NOT_STARTED ordinal 0 through BACKGROUND 3.
 */
package com.apptimize;

enum AppState {
    NOT_STARTED,
    FOREGROUND,
    GOING_TO_BACKGROUND,
    BACKGROUND
}
