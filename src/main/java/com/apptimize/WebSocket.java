/*
 * Connection interface with connect, close, byte sends, raw frame writes and access to its
 * listener.
 */
package com.apptimize;

public interface WebSocket {
    ConnectionListener getListener();

    void connect();

    void close();

    void send(byte[] data);

    void writeFrame(byte[] frame);
}
