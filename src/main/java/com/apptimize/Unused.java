package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* The holders NotifyTask updates with the state (this$0 is the former outer instance: the owner itself) */
class Unused {
    final Unused this$0 = this;
    final List<Holder> holders = new CopyOnWriteArrayList<>();
    volatile Object state;

    List<Holder> holders() {
        return holders;
    }
}
