package com.apptimize;

public class StringCharSequenceAdapter implements TypeConverter<String, CharSequence> {
    @Override
    public String convertBack(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    @Override
    public CharSequence convert(String value) {
        return value;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}
