package com.apptimize;

/* Builds the record of an accepted upload: server time, first and last sequence sent */
class UploadAcceptedBuilder extends UploadAcceptedEvent<UploadAcceptedBuilder> {
    @Override
    protected UploadAcceptedBuilder self() {
        return this;
    }
}
