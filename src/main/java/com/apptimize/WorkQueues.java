package com.apptimize;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/* Opens the SDK's work queues, each on its own preferences file */
class WorkQueues {
    /**
     * The preferences file is the Apptimize class name, a dot and the queue name, and the key
     * inside that file is the queue name itself, so each queue name gets its own file.
     */
    static WorkQueue open(Context context, QueueName name, ExecutorService executor) {
        String file = Apptimize.class.getName() + '.' + name.name();
        return new WorkQueue(context.getSharedPreferences(file, Context.MODE_PRIVATE), name.name(),
                new TaskExecutor(executor));
    }
}
