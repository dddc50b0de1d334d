/*
 * Adds buffering to any InputStream and keeps BufferedInputStream's default buffer size.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.InputStream;

class SocketInputReader extends BufferedInputStream {
    SocketInputReader(InputStream in) {
        super(in);
    }
}
