/*
 * The list is copy-on-write, so it can be iterated while other threads add or remove tasks.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* The tasks NotifyTasksRunnable runs */
class TaskDispatcher {
    final List<Task> tasks = new CopyOnWriteArrayList<>();
}
