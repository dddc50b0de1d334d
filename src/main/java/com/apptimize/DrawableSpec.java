/*
 * Holds either a URI or a Drawable and turns it into a Drawable to show, loading URIs through the
 * resolver set on the spec that describes what a view shows now.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

// An image property value: the URI of an image to show, or the drawable a view shows now.
public class DrawableSpec {
    private final URI uri;
    private final Drawable drawable;
    private DrawableResolver resolver;

    DrawableSpec(URI uri, Drawable drawable) {
        this.uri = uri;
        this.drawable = drawable;
    }

    public static DrawableSpec fromDrawable(Drawable drawable) {
        return new DrawableSpec(null, drawable);
    }

    public void setResolver(DrawableResolver resolver) {
        this.resolver = resolver;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    // The image this spec names, loaded through current's resolver; current's drawable while it isn't loaded.
    public Drawable toDrawable(DrawableSpec current) {
        // A spec from fromDrawable has no URI and yields its own drawable; a URI spec asks
        // current's resolver, not its own, so setResolver must have been called on current first.
        Drawable resolved = uri == null ? drawable : current.resolver.drawableFrom(uri);
        return resolved != null ? resolved : current.drawable;
    }
}
