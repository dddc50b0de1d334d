/*
 * Subclasses supply baseline, which Apptimize.runTest falls back to when no variant is enrolled.
 */
package com.apptimize;

// A code-block test of the app: baseline() plus one public no-argument method per variant.
public abstract class ApptimizeTest {
    public abstract void baseline();
}
