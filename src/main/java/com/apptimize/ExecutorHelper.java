package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

class ExecutorHelper {
    /**
     * Enabling the timeout requires a positive keep-alive time, or the executor throws
     * IllegalArgumentException.
     */
    public static void setCoreThreadTimeout(ThreadPoolExecutor executor, boolean allow) {
        executor.allowCoreThreadTimeOut(allow);
    }
}
