/*
 * Converts drawables to URIs and back, releases drawables, and exposes resources; toUri declares
 * URISyntaxException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableResolver {
    Drawable drawableFrom(URI uri);

    void release(Drawable drawable);

    Resources resources();

    URI toUri(Drawable drawable) throws URISyntaxException;
}
