/*
 * Implementations receive the new Snapshot as the argument.
 */
package com.apptimize;

/* Told when the controller's experiment state changed */
public interface ExperimentListener {
    void onChanged(Snapshot state);
}
