/*
 * Sends JSON objects to the endpoint as UTF-8 bytes once the socket reports it is connected, and
 * hands every incoming text to the MessageStoreProcessor along with the latest ConnectCallback.
 * The dispatcher is its own ConnectionListener, so the socket's onConnected, onClosed and onError
 * calls drive the connected flag. An error or a close clears the socket through disconnected, and
 * the next connect then opens a fresh one.
 */
package com.apptimize;

import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

// The dashboard link: one WebSocketClient at a time to the endpoint, JSON text frames both ways,
// and an idle time-out that closes the link.
public class UploadDispatcher implements ConnectionListener {
    private static final String TAG = UploadDispatcher.class.getSimpleName();
    private final URI endpoint;
    private final MessageStoreProcessor processor;
    /**
     * The timer runs on a daemon thread, so a pending idle close never keeps the process alive.
     */
    private final Timer timer = new Timer(true);
    long idleTimeoutMillis = 5 * 60 * 1000L;
    private WebSocket socket;
    private ConnectCallback callback;
    private boolean connected;
    private TimerTask idleTimeout;

    public UploadDispatcher(String endpoint, MessageStoreProcessor processor, AppContext context) {
        this.endpoint = URI.create(endpoint);
        this.processor = processor;
    }

    /**
     * A call made while a socket exists only swaps the callback and perhaps rearms the timer; it
     * does not reconnect.
     */
    public synchronized void connect(ConnectCallback callback, boolean armIdleTimeout) {
        this.callback = callback;
        if (socket == null) {
            socket = new WebSocketClient(endpoint, this, null);
            socket.connect();
        }
        if (armIdleTimeout) {
            scheduleIdleTimeout();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void send(JSONObject message) {
        // Messages sent before onConnected, or after a close, are dropped without notice.
        if (connected) {
            socket.send(message.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public synchronized void close() {
        cancelIdleTimeout();
        // The socket field stays set until the listener's onClosed or onError runs disconnected.
        if (socket != null) {
            socket.close();
        }
    }

    public String getEnvironment() {
        return endpoint.getHost();
    }

    public synchronized void scheduleIdleTimeout() {
        // Cancelling first keeps at most one idle task pending, so each call restarts the full
        // interval.
        cancelIdleTimeout();
        idleTimeout = new TimerTask() {
            @Override
            public void run() {
                close();
            }
        };
        timer.schedule(idleTimeout, idleTimeoutMillis);
    }

    public synchronized void cancelIdleTimeout() {
        if (idleTimeout != null) {
            idleTimeout.cancel();
            idleTimeout = null;
        }
    }

    @Override
    public synchronized void onConnected() {
        connected = true;
    }

    @Override
    public void onMessage(String message) {
        processor.process(message, callback);
    }

    @Override
    public void onClosed() {
        disconnected();
    }

    @Override
    public void onError(Exception e) {
        Log2.warn(TAG, endpoint.toString(), e);
        disconnected();
    }

    /**
     * The callback is copied under the lock and called outside it, so its onClosed can call back
     * into this dispatcher without the monitor being held.
     */
    private void disconnected() {
        ConnectCallback closed;
        synchronized (this) {
            connected = false;
            socket = null;
            closed = callback;
        }
        if (closed != null) {
            closed.onClosed();
        }
    }
}
