package com.apptimize;

/* Updated with a new state by NotifyTask */
interface Holder {
    void update(Object state);
}
