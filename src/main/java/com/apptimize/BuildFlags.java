/*
 * execute wraps a task in run before handing it to the executor, so even an Error from the task
 * ends at Log2.error under the given tag.
 */
package com.apptimize;

import java.util.concurrent.Executor;

/* Guarded task runners: a failing task is logged, never thrown into the thread */
class BuildFlags {
    static boolean flag;

    static void run(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Log2.error(tag, String.valueOf(t), t);
        }
    }

    static void execute(Executor executor, Runnable task, String tag) {
        executor.execute(() -> run(tag, task));
    }
}
