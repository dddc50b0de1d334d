/*
 * Callbacks a connection makes on open, on each text message, on close and on error.
 */
package com.apptimize;

public interface ConnectionListener {
    void onConnected();

    void onMessage(String message);

    void onClosed();

    void onError(Exception e);
}
