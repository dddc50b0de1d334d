package com.apptimize;

/* The hook kind ViewHook.create takes (SIMPLE), and opaque counters */
class Flags {
    static final int SIMPLE = 0;
    static int hookMode = SIMPLE;
    static int state;
}
