package com.apptimize;

/* Builds the record of an accepted upload: server time, first and last sequence sent */
class BackoffBuilder extends ed<BackoffBuilder> {
    @Override
    protected BackoffBuilder b() {
        return this;
    }
}
