/*
 * Wraps SettingsStore.save as a Runnable so that saving can be scheduled like any other task.
 */
package com.apptimize;

class SaveSettingsRunnable implements Runnable {
    final SettingsStore store;

    SaveSettingsRunnable(SettingsStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        this.store.save();
    }
}
