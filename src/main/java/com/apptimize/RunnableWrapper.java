/*
 * Runs the wrapped DispatchRunnable's task through its host's runLocked rather than calling it
 * directly.
 */
package com.apptimize;

class RunnableWrapper implements Runnable {
    final DispatchRunnable dispatch;

    RunnableWrapper(DispatchRunnable dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void run() {
        dispatch.host.runLocked(dispatch.runnable);
    }
}
