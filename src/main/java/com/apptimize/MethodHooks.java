/*
 * Returns true only when Apptimize.hookHost is a RegistryHost; a null host gives false.
 */
package com.apptimize;

/* Method hooks work only where a hooking host has been handed in */
class MethodHooks {
    static boolean isSupported() {
        return Apptimize.hookHost instanceof RegistryHost;
    }
}
