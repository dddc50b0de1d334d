package com.apptimize;

class ef {

    static final int[] a;
    static {
        a = new int[r3.values().length];
        try {
            ef.a[r3.b.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ef.a[r3.c.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            ef.a[r3.d.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
    }
}
