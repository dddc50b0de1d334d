/*
 * Closes the client's socket under its lock and clears the reference, then quits the current
 * thread's Looper.
 */
package com.apptimize;

import android.os.Looper;

import java.io.IOException;

// Runs on the client's write thread: closes the socket, then ends that thread.
class CloseTask implements Runnable {
    final WebSocketClient client;

    CloseTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        synchronized (client.lock) {
            if (client.socket != null) {
                try {
                    client.socket.close();
                } catch (IOException ignored) {
                }
                client.socket = null;
            }
        }
        // Must run on a Looper thread; quit ends that loop without processing any messages still
        // queued.
        Looper.myLooper().quit();
    }
}
