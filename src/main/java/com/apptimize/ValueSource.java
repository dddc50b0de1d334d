/*
 * Base class that stores only the timestamp its subclasses pass in, as ValueCollectionSource does.
 */
package com.apptimize;

// A value in a config, under the id it came with; ValueExtractor turns it into value objects.
abstract class ValueSource {
    private final long timestamp;

    ValueSource(long timestamp) {
        this.timestamp = timestamp;
    }

    long getTimestamp() {
        return timestamp;
    }
}
