/*
 * Pairs a string value with the timestamp that ValueSource keeps.
 */
package com.apptimize;

class StringValueSource extends ValueSource {
    private final String value;

    StringValueSource(long timestamp, String value) {
        super(timestamp);
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
