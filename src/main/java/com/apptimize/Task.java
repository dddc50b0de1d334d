/*
 * One execute method that takes no arguments, returns nothing and declares no checked exception.
 */
package com.apptimize;

/* A task a TaskDispatcher runs */
interface Task {
    void execute();
}
