package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Property adapter for View subtypes that works on {@link DrawableSpec} values by
 * wrapping an adapter for {@link Drawable} values.
 *
 * @param <V> The View subtype to work on.
 */
public class ViewPropertyAdapter<V extends View> implements PropertyAdapter<DrawableSpec, V> {
    @SuppressWarnings("unused")
    private static final String TAG = ViewPropertyAdapter.class.getSimpleName();
    private DrawableResolver converter;
    private PropertyAdapter<Drawable, V> drawableAdapter;

    public ViewPropertyAdapter(DrawableResolver converter, PropertyAdapter<Drawable, V> drawableAdapter) {
        this.converter = converter;
        this.drawableAdapter = drawableAdapter;
    }

    /**
     * Returns the class extending View that this adapter is to be used on.
     *
     * @return The view subtype to which this adapter applies.
     */
    @Override
    public Class<V> getViewClass() {
        return drawableAdapter.getViewClass();
    }

    /**
     * Returns the reflected method of the wrapped drawable adapter.
     *
     * @return Method reference of the wrapped adapter.
     */
    @Override
    public Method getSetter() throws NoSuchMethodException {
        return drawableAdapter.getSetter();
    }

    /**
     * Applies a config on the dest view, resolved against the properties currently set on it.
     *
     * @param dest The view on which the change is to be applied.
     * @param src  Config change to be made.
     */
    @Override
    public void apply(V dest, DrawableSpec src) {
        DrawableSpec current = read(dest);
        current.setResolver(converter);
        drawableAdapter.apply(dest, src.toDrawable(current));
    }

    /**
     * Reads the current drawable of dest and returns it as a {@link DrawableSpec}.
     * @param dest The view to read from
     * @return The properties of dest
     */
    @Override
    public DrawableSpec read(V dest) {
        return DrawableSpec.fromDrawable(drawableAdapter.read(dest));
    }
}
