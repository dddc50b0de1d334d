package com.apptimize;

public abstract class e_<T extends e_<T>> extends TimedEvent<T, a_> {
    private long h;
    private long g;

    public T f(long connectTimeout) {
        this.h = connectTimeout;
        return b();
    }

    public T g(long readTimeout) {
        this.g = readTimeout;
        return b();
    }

    @Override
    public a_ a() {
        return new a_(this);
    }

    static long _access$1900(e_ builder) {
        return builder.h;
    }

    static long _access$2000(e_ builder) {
        return builder.g;
    }
}
