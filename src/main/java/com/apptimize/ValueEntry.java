/*
 * An immutable pair of ExtractedValues and the caller's metadata object, both exposed as public
 * final fields.
 */
package com.apptimize;

// A resolved value with the metadata it was requested with.
public class ValueEntry {
    public final ExtractedValues value;
    public final Object metadata;

    public ValueEntry(ExtractedValues value, Object metadata) {
        this.value = value;
        this.metadata = metadata;
    }
}
