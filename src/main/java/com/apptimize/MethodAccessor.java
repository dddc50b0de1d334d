/*
 * Adapts one view property by calling its public getter and setter through reflection. The methods
 * are looked up by name on the view class on every call, with no caching. of derives the names
 * bean-style, while forProperty takes them exactly as given.
 */
package com.apptimize;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

// A property adapter that calls the view's getter and setter by reflection.
public class MethodAccessor<T, V> implements PropertyAdapter<T, V> {
    private final Class<V> viewClass;
    private final Class<?> valueType;
    private final String getterName;
    private final String setterName;

    MethodAccessor(Class<V> viewClass, Class<?> valueType, String getterName, String setterName) {
        this.viewClass = viewClass;
        this.valueType = valueType;
        this.getterName = getterName;
        this.setterName = setterName;
    }

    // The bean-style getter and setter of the named property.
    public static <T, V> MethodAccessor<T, V> of(Class<V> viewClass, Class<T> valueType, String name) {
        // Only the first character is capitalized, so "alpha" gives getAlpha and setAlpha, and an
        // empty name leaves bare get and set.
        String suffix = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return new MethodAccessor<T, V>(viewClass, valueType, "get" + suffix, "set" + suffix);
    }

    public static <T, V> MethodAccessor<T, V> forProperty(Class<V> viewClass, Class<?> valueType, String name,
                                                          String getterName, String setterName) {
        return new MethodAccessor<T, V>(viewClass, valueType, getterName, setterName);
    }

    @Override
    public Class<V> getViewClass() {
        return viewClass;
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included. The parameter type must
        // equal valueType exactly, so a setter taking float does not match Float.class.
        return viewClass.getMethod(setterName, valueType);
    }

    @SneakyThrows
    @Override
    public void apply(V view, T value) {
        // SneakyThrows lets NoSuchMethodException and the checked exceptions of invoke escape
        // without being declared or wrapped.
        getSetter().invoke(view, value);
    }

    // ImageException when the getter can't be called
    @SuppressWarnings("unchecked")
    @Override
    public T read(V view) {
        try {
            return (T) viewClass.getMethod(getterName).invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new ImageException(e);
        }
    }
}
