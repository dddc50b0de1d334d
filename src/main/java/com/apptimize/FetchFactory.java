package com.apptimize;

/* Starts a limit-reached marker */
class FetchFactory {
    static FetchBuilder create() {
        return new FetchBuilder();
    }
}
