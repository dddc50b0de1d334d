/*
 * Maps each AppState ordinal to a case number, 1 to 3, for the three later states; NOT_STARTED
 * keeps 0.
 */
package com.apptimize;

class AppStateSwitchMap {

    static final int[] caseByOrdinal;
    static {
        caseByOrdinal = new int[AppState.values().length];
        // Each constant has its own try, so one missing at run time leaves its slot at 0 without
        // skipping the others or failing class loading.
        try {
            AppStateSwitchMap.caseByOrdinal[AppState.FOREGROUND.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            AppStateSwitchMap.caseByOrdinal[AppState.GOING_TO_BACKGROUND.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            AppStateSwitchMap.caseByOrdinal[AppState.BACKGROUND.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
    }
}
