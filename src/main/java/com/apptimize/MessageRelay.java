/*
 * A receiver for Android Messages, which are handed to it one at a time.
 */
package com.apptimize;

import android.os.Message;

/* Takes the Messages that MessageDispatch hands on */
interface MessageRelay {
    void processMessage(Message msg);
}
