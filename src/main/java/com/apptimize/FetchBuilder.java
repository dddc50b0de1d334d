package com.apptimize;

/* Builds the marker that takes the place of the last event the store has room for */
class FetchBuilder extends EventBuilder {
    static final int LIMIT_REACHED = 12;

    FetchBuilder() {
        super(LIMIT_REACHED);
    }
}
