package com.apptimize;

class AppStateSwitchMap {

    static final int[] a;
    static {
        a = new int[AppState.values().length];
        try {
            AppStateSwitchMap.a[AppState.FOREGROUND.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            AppStateSwitchMap.a[AppState.GOING_TO_BACKGROUND.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            AppStateSwitchMap.a[AppState.BACKGROUND.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
    }
}
