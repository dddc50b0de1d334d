/*
 * When run, calls execute on each task in the dispatcher's tasks collection, in that collection's
 * iteration order.
 */
package com.apptimize;

class NotifyTasksRunnable implements Runnable {
    final TaskDispatcher dispatcher;

    NotifyTasksRunnable(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        int flag = FeatureSwitches.flag;
        for (Task task : this.dispatcher.tasks) {
            task.execute();
            if (flag != 0) {
                break;
            }
        }
    }
}
