/*
 * Holds, unchanged, the ValueSource, the code key string and an opaque metadata object that a
 * value entry is built from.
 */
package com.apptimize;

// What ValueExtractor builds a value entry from.
class ValueRequest {
    final ValueSource source;
    final String codeKey;
    final Object metadata;

    ValueRequest(ValueSource source, String codeKey, Object metadata) {
        this.source = source;
        this.codeKey = codeKey;
        this.metadata = metadata;
    }
}
