package com.apptimize;

// Marker argument of e6's package constructor.
final class o7 {
    private o7() {
    }
}
