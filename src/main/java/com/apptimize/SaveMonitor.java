/*
 * notifySaved takes this object's lock before notifyAll, as Object.notifyAll requires.
 */
package com.apptimize;

/* The lock that guards the settings while SettingsStore reads them; wakes whoever waits for a save */
public class SaveMonitor {
    void notifySaved() {
        synchronized (this) {
            notifyAll();
        }
    }
}
