package com.apptimize;

class FeatureSwitches {
    static int flag;
    static int level;
}
