package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/* Runs the tasks added to it on an executor (parent is the former outer instance: the dispatcher itself) */
class TaskDispatcher {
    final TaskDispatcher parent = this;
    final List<Task> tasks = new CopyOnWriteArrayList<>();

    void add(Task task) {
        tasks.add(task);
    }

    void dispatch(Executor executor) {
        executor.execute(new NotifyTasksRunnable(this));
    }
}
