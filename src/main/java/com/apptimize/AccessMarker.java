/*
 * Tags constructors whose argument is always null; no instance can exist.
 */
package com.apptimize;

// Marker type of the package-private constructors that take a null argument.
final class AccessMarker {
    private AccessMarker() {
    }
}
