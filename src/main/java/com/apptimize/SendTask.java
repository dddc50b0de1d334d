/*
 * run forwards to sendNow on whatever thread runs the task, with no checks, retries or error
 * handling of its own.
 */
package com.apptimize;

/* Uploads the pending events and metrics of the sender's controller, on the SDK thread */
class SendTask implements Runnable {
    final EventSender sender;

    SendTask(EventSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.sendNow();
    }
}
