/*
 * A Double value tied to the timestamp that the ValueSource base keeps.
 */
package com.apptimize;

class DoubleSource extends ValueSource {
    private final Double value;

    DoubleSource(long timestamp, Double value) {
        super(timestamp);
        this.value = value;
    }

    Double getValue() {
        return value;
    }
}
