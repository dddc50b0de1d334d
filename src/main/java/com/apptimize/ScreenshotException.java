/*
 * A checked wrapper; buildScreenshotEvent uses it to raise encoding, JSON and cropping failures as
 * one type.
 */
package com.apptimize;

public class ScreenshotException extends Exception {
    public ScreenshotException(Throwable cause) {
        super(cause);
    }
}
