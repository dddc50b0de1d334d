/*
 * Offers a public static entry point that simply forwards to Apptimize.initialize.
 */
package com.apptimize;

public class ApptimizeBridge {
    public static void initialize() {
        Apptimize.initialize();
    }
}
