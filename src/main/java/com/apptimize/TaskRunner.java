/*
 * Each time it runs, it calls the task stored in its owner and keeps nothing else.
 */
package com.apptimize;

/* Runs a TaskRunnable's task on the SDK thread */
class TaskRunner implements Runnable {
    final TaskRunnable owner;

    TaskRunner(TaskRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.task.run();
    }
}
