/*
 * Adapts one masked part of a TextView's gravity as an integer property, reading and writing only
 * the bits selected by the mask and leaving the rest of the gravity untouched.
 */
package com.apptimize;

import android.widget.TextView;

import java.lang.reflect.Method;

public abstract class TextViewGravity implements PropertyAdapter<Integer, TextView> {

    private final int mask;

    TextViewGravity(int mask) {
        this.mask = mask;
    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        return TextView.class.getMethod("setGravity", int.class);
    }

    @Override
    public void apply(TextView view, Integer value) {
        setGravityBits(view, value, mask);
    }

    @Override
    public Integer read(TextView view) {
        return view.getGravity() & mask;
    }

    /**
     * Clears the masked bits of the current gravity and ORs in the masked new bits; for example,
     * gravity 0x35, mask 0x07 and bits 0x03 give 0x30 | 0x03 = 0x33.
     */
    static void setGravityBits(TextView
                                       tv, int bits, int mask) {
        tv
                .setGravity
                        (((tv.getGravity
                                ()) & ~mask)
                                | (bits & mask));
    }

    static public final
    TextViewGravity horizontalGravity =
            new StartGravityApplier(null);
    static public final
    TextViewGravity verticalGravity =
            new EndGravityApplier(null);
}
