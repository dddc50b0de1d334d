package com.apptimize;

/* Builds the record of a clock that moved back: the previous and the new timestamp */
class TimingBuilder extends e_<TimingBuilder> {
    @Override
    protected TimingBuilder b() {
        return this;
    }
}
