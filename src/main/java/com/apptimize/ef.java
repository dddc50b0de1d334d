package com.apptimize;

class ef {

    static final int[] a;
    static {
        a = new int[AppState.values().length];
        try {
            ef.a[AppState.FOREGROUND.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ef.a[AppState.GOING_TO_BACKGROUND.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            ef.a[AppState.BACKGROUND.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
    }
}
