/*
 * Pushes the owner's state to its holders by calling update on each one, but stops after the first
 * holder whenever ActivityHost.depth is nonzero.
 */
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
        for (Iterator<Holder> iterator = this.owner.holders().iterator(); iterator.hasNext();) {
            Holder holder = iterator.next();
            holder.update(this.owner.state);
            if (mode != 0) {
                break;
            }
        }
    }
}
