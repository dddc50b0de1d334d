package com.apptimize;

/* Starts an upload-accepted record */
class UploadAcceptedFactory {
    static UploadAcceptedBuilder create() {
        return new UploadAcceptedBuilder();
    }
}
