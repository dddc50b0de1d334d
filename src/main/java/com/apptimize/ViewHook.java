/*
 * Ties a property name to a TypeConverter between raw and view values and to a PropertyAdapter
 * that reads and applies values on a view. read goes from accessor.read to converter.toRaw, and
 * write goes from converter.fromRaw to accessor.apply. toJson pairs read's result with the
 * property name.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// One editable view property: its name, how its raw (JSON) value converts to the view's value, and its accessor.
public class ViewHook<S, T, V> {
    private final String propertyName;
    private final int mode;
    private final TypeConverter<S, T> converter;
    private final PropertyAdapter<T, V> accessor;
    /**
     * Not synchronised, and getHookMethods returns this same list rather than a copy.
     */
    private final List<Method> hookMethods = new ArrayList<Method>();

    ViewHook(String propertyName, int mode, TypeConverter<S, T> converter, PropertyAdapter<T, V> accessor) {
        this.propertyName = propertyName;
        this.mode = mode;
        this.converter = converter;
        this.accessor = accessor;
    }

    public static <S, T, V> ViewHook<S, T, V> create(String propertyName, int mode, TypeConverter<S, T> converter,
                                                     PropertyAdapter<T, V> accessor) {
        return new ViewHook<S, T, V>(propertyName, mode, converter, accessor);
    }

    // The same property under another name.
    public ViewHook<S, T, V> register(PropertyReader reader, String name, Class<?> valueType) {
        // The copy shares mode, converter and accessor but starts with an empty hook-method list;
        // the hook returned is whatever reader.register gives back.
        return reader.register(new ViewHook<S, T, V>(name, mode, converter, accessor));
    }

    public String getPropertyName() {
        return propertyName;
    }

    public TypeConverter<S, T> getConverter() {
        return converter;
    }

    public PropertyAdapter<T, V> getAccessor() {
        return accessor;
    }

    // The hooked methods that set this property.
    public void addHookMethod(Method method) {
        hookMethods.add(method);
    }

    public List<Method> getHookMethods() {
        return hookMethods;
    }

    @SuppressWarnings("unchecked")
    public S read(View view) {
        // The casts are unchecked, so a view of the wrong class fails with ClassCastException
        // inside the accessor, not here.
        return converter.toRaw(accessor.read((V) view));
    }

    @SuppressWarnings("unchecked")
    public void write(View view, Object raw) {
        // A raw value of the wrong type fails the same way, inside the converter.
        accessor.apply((V) view, converter.fromRaw((S) raw));
    }

    public JSONObject toJson(View view) throws JSONException {
        S value = read(view);
        JSONObject json = new JSONObject();
        json.put(ViewBindingNode.strings[7], propertyName);
        // JSONObject.NULL keeps the key present when the property reads as null.
        json.put(ViewBindingNode.strings[5], value == null ? JSONObject.NULL : value);
        return json;
    }
}
