/*
 * Joins event listening and result callbacks with one entry point that accepts a ViewHookRegistry.
 */
package com.apptimize;

/* The method-hooking host that the program loading the SDK hands in as Apptimize.hookHost */
interface RegistryHost extends EventListener, ResultCallback {
    void register(ViewHookRegistry registry);
}
