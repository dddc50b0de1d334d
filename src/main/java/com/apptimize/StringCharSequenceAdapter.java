/*
 * Converts between String storage values and CharSequence values, turning a null CharSequence into
 * an empty string and passing strings back unchanged.
 */
package com.apptimize;

public class StringCharSequenceAdapter implements TypeConverter<String, CharSequence> {
    @Override
    public String toRaw(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    @Override
    public CharSequence fromRaw(String value) {
        return value;
    }

    @Override
    public Class<String> rawType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> targetType() {
        return CharSequence.class;
    }
}
