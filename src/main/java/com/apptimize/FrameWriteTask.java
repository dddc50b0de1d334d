/*
 * Writes one encoded frame to the client's socket while holding client.lock, so it never overlaps
 * other code synchronized on that lock. A missing socket drops the frame. IO and runtime errors go
 * to the listener's onError instead of propagating.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask implements Runnable {
    final WebSocketClient client;

    final byte[] frame;

    FrameWriteTask(final WebSocketClient client, final byte[] frame) {
        super();
        this.client = client;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (this.client.lock) {
                // No socket yet, or none any more, so the frame is silently dropped.
                if (this.client.socket == null) {
                    return;
                }
                final OutputStream outputStream = this.client.socket.getOutputStream();
                outputStream.write(this.frame);
                // Flushing inside the lock makes the whole frame leave before another writer can
                // start.
                outputStream.flush();
            }
        }
        catch (IOException ex) {
            this.client.listener.onError(ex);
        }
        catch (RuntimeException e) {
            this.client.listener.onError(e);
        }
    }
}
