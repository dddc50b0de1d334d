package com.apptimize;

/* Starts a flush marker event */
class FlushFactory {
    static EventBuilder create() {
        return new EventBuilder(4);
    }
}
