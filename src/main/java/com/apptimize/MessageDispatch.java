/*
 * Pairs one Message with its relay, so running the task passes that message to the relay's
 * processMessage.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatch implements Runnable {
    final MessageRelay owner;
    final Message msg;

    MessageDispatch(MessageRelay owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        owner.processMessage(msg);
    }
}
