package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* The tasks NotifyTasksRunnable runs (parent is the former outer instance: the dispatcher itself) */
class TaskDispatcher {
    final TaskDispatcher parent = this;
    final List<Task> tasks = new CopyOnWriteArrayList<>();
}
