/*
 * An identity TypeConverter: fromRaw and toRaw return their argument unchanged, and rawType and
 * targetType both report the one Class given to of, so raw and view values share a type.
 */
package com.apptimize;

// The converter of a property whose raw (JSON) value is the view's value itself.
public class ValueTypes<T> implements TypeConverter<T, T> {
    private final Class<T> type;

    ValueTypes(Class<T> type) {
        this.type = type;
    }

    public static <T> ValueTypes<T> of(Class<T> type) {
        return new ValueTypes<T>(type);
    }

    @Override
    public T fromRaw(T raw) {
        return raw;
    }

    @Override
    public T toRaw(T value) {
        return value;
    }

    @Override
    public Class<T> rawType() {
        return type;
    }

    @Override
    public Class<T> targetType() {
        return type;
    }
}
