package com.apptimize;

public interface TypeConverter<S,T> {

    /**
     * Convert from the raw type to the target type.
     *
     * @param raw The raw value.
     * @return The converted value.
     */
    T fromRaw(S raw);

    /**
     * Convert from the target type back to the raw type.
     *
     * @param value The converted value.
     * @return The raw value.
     */
    S toRaw(T value);

    /**
     * @return The type that fromRaw() accepts.
     */
    Class<S> rawType();

    /**
     * @return The type that fromRaw() returns.
     */
    Class<? extends T> targetType();


}
