/*
 * A string set that is seeded at construction with one property name, taken from
 * ImageViewBindings' string table.
 */
package com.apptimize;

import java.util.HashSet;

// Names of the properties whose values are image URIs: the image property ImageViewBindings registers.
final class SupportedSchemes extends HashSet<String> {
    SupportedSchemes() {
        add(ImageViewBindings.STRINGS[8]);
    }
}
