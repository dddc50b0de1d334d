package com.apptimize;

public abstract class ed<T extends ed<T>> extends TimedEvent<T, am> {
    private long i, g, h;

    public T g(long initialDelay) {
        this.i = initialDelay;
        return b();
    }

    public T h(long maxDelay) {
        this.g = maxDelay;
        return b();
    }

    public T f(long multiplier) {
        this.h = multiplier;
        return b();
    }

    @Override
    public am a() {
        return new am(this);
    }

    static long _access$2200(ed builder) {
        return builder.i;
    }

    static long _access$2300(ed builder) {
        return builder.g;
    }

    static long _access$2400(ed builder) {
        return builder.h;
    }
}
