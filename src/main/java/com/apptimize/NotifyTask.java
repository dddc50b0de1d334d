package com.apptimize;

import java.util.Iterator;

class NotifyTask implements Runnable {

    final Unused owner;

    NotifyTask(Unused owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int mode = ActivityHost.depth;
        for (Iterator<?> iterator = this.owner.this$0.holders().iterator(); iterator.hasNext();) {
            Holder holder = (Holder) iterator.next();
            holder.update(this.owner.this$0.state);
            if (mode != 0) {
                break;
            }
        }
    }
}
