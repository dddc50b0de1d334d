/*
 * Passes the timestamp to ValueSource and keeps one immutable string, which getValue returns
 * unchanged.
 */
package com.apptimize;

// A code block's source: the value is a method name.
class ScalarSource extends ValueSource {
    private final String value;

    ScalarSource(long timestamp, String value) {
        super(timestamp);
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
