/*
 * Runs the client's handshake and hands any Exception to its listener's onError instead of letting
 * it escape the thread.
 */
package com.apptimize;

class ConnectTask implements Runnable {
    final WebSocketClient client;

    ConnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            client.handshake();
        } catch (Exception e) {
            client.listener.onError(e);
        }
    }
}
