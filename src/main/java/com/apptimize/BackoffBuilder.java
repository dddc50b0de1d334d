/*
 * self returns this, so the chaining methods of UploadAcceptedEvent return a BackoffBuilder.
 */
package com.apptimize;

/* Builds the record of an accepted upload: server time, first and last sequence sent */
class BackoffBuilder extends UploadAcceptedEvent<BackoffBuilder> {
    @Override
    protected BackoffBuilder self() {
        return this;
    }
}
