package com.apptimize;

// A view property value (an image, mostly) that can't be read or converted.
public class ImageException extends RuntimeException {
    public ImageException() {
    }

    public ImageException(Throwable cause) {
        super(cause);
    }
}
