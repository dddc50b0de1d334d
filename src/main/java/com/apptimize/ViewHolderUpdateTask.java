package com.apptimize;

class ViewHolderUpdateTask implements Runnable {
    final EventForwarder forwarder;
    final Object instance;
    final int viewIdx;
    final ViewHolder holder;

    ViewHolderUpdateTask(EventForwarder forwarder, Object instance, int viewIdx, ViewHolder holder) {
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
