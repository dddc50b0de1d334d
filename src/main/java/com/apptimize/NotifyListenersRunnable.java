/*
 * Calls onResultsUpdated on the owner's listeners with the notifier's update. getCurrent is called
 * again for each listener, so each listener sees the owner's result at the moment of its own call.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersRunnable implements Runnable {
    final ResultNotifier notifier;

    NotifyListenersRunnable(final ResultNotifier notifier) {
        super();
        this.notifier = notifier;
    }

    @Override
    public void run() {
        final int level = FeatureSwitches.level;
        final Iterator<ResultListener> iterator = this.notifier.owner.listeners.iterator();
        while (iterator.hasNext()) {
            final ResultListener resultListener = iterator.next();
            resultListener.onResultsUpdated(this.notifier.owner.getCurrent(), this.notifier.update);
            if (level != 0) {
                break;
            }
        }
    }
}
