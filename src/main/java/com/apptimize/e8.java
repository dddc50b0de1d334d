package com.apptimize;

class e8 extends el<e8> {
    private e8() {}

    @Override
    protected e8 b() {
        return this;
    }

    // Package-level entry to the private constructor.
    e8(UnusedHolder owner) {
        this();
    }
}
