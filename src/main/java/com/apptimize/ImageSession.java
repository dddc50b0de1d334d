package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

// Hands out copies of the loader's cached drawables and maps them back to their URIs.
class ImageSession implements DrawableResolver {
    final ViewUtils owner;

    ImageSession(ViewUtils owner) {
        this.owner = owner;
    }

    @Override
    public Drawable drawableFrom(URI uri) {
        synchronized (owner) {
            Drawable cached = owner.drawablesByUri.get(uri);
            if (cached == null) {
                return null;
            }
            Drawable drawable = cached.getConstantState().newDrawable(owner.getResources());
            owner.uriByDrawable.put(drawable, uri);
            return drawable;
        }
    }

    @Override
    public void release(Drawable drawable) {
        synchronized (owner) {
            owner.uriByDrawable.remove(drawable);
        }
    }

    @Override
    public Resources resources() {
        return owner.getResources();
    }

    // null for a drawable that did not come from the loader
    @Override
    public URI toUri(Drawable drawable) {
        synchronized (owner) {
            return owner.uriByDrawable.get(drawable);
        }
    }
}
