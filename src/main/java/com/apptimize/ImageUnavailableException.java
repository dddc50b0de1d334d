package com.apptimize;

// The view shows an image that did not come from the image loader, so it has no URI.
public class ImageUnavailableException extends ImageException {
}
