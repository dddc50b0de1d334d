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
    private PropertyAdapter<Drawable, V> drawableConverter;

    public ViewPropertyAdapter(DrawableResolver converter, PropertyAdapter<Drawable, V> drawableConverter) {
        this.converter = converter;
        this.drawableConverter = drawableConverter;
    }

    /**
     * Returns the class extending View that this adapter is to be used on.
     *
     * @return The view subtype to which this adapter applies.
     */
    @Override
    public Class<V> getViewClass() {
        return drawableConverter.getViewClass();
    }

    /**
     * Returns the reflected method of the wrapped drawable adapter.
     *
     * @return Method reference of the wrapped adapter.
     */
    @Override
    public Method getSetter() throws NoSuchMethodException {
        return drawableConverter.getSetter();
    }

    /**
     * Applies a config on the dest view, resolved against the properties currently set on it.
     *
     * @param dest The view on which the change is to be applied.
     * @param src  Config change to be made.
     */
    @Override
    public void apply(V dest, DrawableSpec src) {
        DrawableSpec tempSrc = read(dest);
        tempSrc.setConverter(converter);
        drawableConverter.apply(dest, src.toDrawable(tempSrc));
    }

    /**
     * Reads the current drawable of dest and returns it as a {@link DrawableSpec}.
     * @param dest The view to read from
     * @return The properties of dest
     */
    @Override
    public DrawableSpec read(V dest) {
        return DrawableSpec.fromDrawable(drawableConverter.read(dest));
    }
}
