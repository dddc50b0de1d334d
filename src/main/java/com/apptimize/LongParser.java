/*
 * Parses text into a Long with Long.parseLong; text that is not a decimal long, or is out of
 * range, throws NumberFormatException.
 */
package com.apptimize;

class LongParser implements ValueParser<Long> {
    @Override
    public Long parse(String value) {
        return Long.parseLong(value);
    }
}
