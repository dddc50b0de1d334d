/*
 * T is the property's value type, and V is the view type it is read from and set on.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Reads and sets one property of a View subtype.
public interface PropertyAdapter<T, V> {
    Class<V> getViewClass();

    Method getSetter() throws NoSuchMethodException;

    void apply(V view, T value);

    T read(V view);
}
