/*
 * A process-wide singleton that becomes active once a process name is recorded.
 */
package com.apptimize;

import android.content.Context;

/* Multiprocess mode: set up once, in the process that starts the SDK */
class MultiprocessState {
    private static final MultiprocessState instance = new MultiprocessState();
    private volatile String processName;

    static MultiprocessState get() {
        return instance;
    }

    synchronized void init(Context context) {
        // Later calls keep the first name. If getCurrentProcessName gives null, the state stays
        // inactive and a later init tries again.
        if (processName == null) {
            processName = DeviceInfo.getCurrentProcessName(context);
        }
    }

    boolean isActive() {
        return processName != null;
    }
}
