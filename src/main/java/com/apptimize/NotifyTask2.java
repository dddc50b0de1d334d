/*
 * Defers holder.update(instance, viewIdx) until the task is run, and runs it on whichever thread
 * runs the task.
 */
package com.apptimize;

class NotifyTask2 implements Runnable {
    final EventForwarder forwarder;
    final Object instance;
    final int viewIdx;
    final ViewHolder holder;

    NotifyTask2(EventForwarder forwarder, Object instance, int viewIdx, ViewHolder holder) {
        this.forwarder = forwarder;
        this.instance = instance;
        this.viewIdx = viewIdx;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.update(instance, viewIdx);
    }
}
