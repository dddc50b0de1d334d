/*
 * Shares a copy-on-write list of holders and a volatile state across threads; holders() returns
 * the live list, not a copy.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* The holders NotifyTask updates with the state */
class Unused {
    final List<Holder> holders = new CopyOnWriteArrayList<>();
    volatile Object state;

    List<Holder> holders() {
        return holders;
    }
}
