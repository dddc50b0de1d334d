/*
 * Wraps a task together with its scheduler; running it hands a new TaskRunner built from this
 * wrapper to BuildFlags.execute, along with the scheduler's shared executor and a fixed key.
 */
package com.apptimize;

class TaskRunnable implements Runnable {
    final Runnable task;
    final TaskScheduler scheduler;

    TaskRunnable(TaskScheduler scheduler, Runnable task) {
        this.scheduler = scheduler;
        this.task = task;
    }

    @Override
    public void run() {

        BuildFlags.execute(TaskScheduler.executor, new TaskRunner(this),
                taskKey);
    }

    private static final String taskKey;

    static {
        // The key is computed once at class load by XOR-ing each character with one of five values
        // chosen by index modulo 5.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 125;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        taskKey = new String(chars).intern();
    }
}
