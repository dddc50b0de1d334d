package com.apptimize;

class Globals {
    static boolean enabled;
}
