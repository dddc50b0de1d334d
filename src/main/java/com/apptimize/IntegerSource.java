package com.apptimize;

class IntegerSource extends ValueSource {
    private final Integer value;

    IntegerSource(long timestamp, Integer value) {
        super(timestamp);
        this.value = value;
    }

    Integer getValue() {
        return value;
    }
}
