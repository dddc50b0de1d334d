/*
 * Setting ran first lets requests made during the task schedule a new run; running the task
 * outside the lock keeps scheduling calls from waiting on it.
 */
package com.apptimize;

/* The run that DelayedExecutor schedules: marks it done under the executor's lock, then runs its task */
class DelayedRun implements Runnable {
    final DelayedExecutor owner;

    DelayedRun(DelayedExecutor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            owner.ran = true;
        }
        owner.task.run();
    }
}
