package com.apptimize;

import android.widget.TextView;

public abstract class TextViewGravity implements ViewPropertyApplier<Integer, TextView> {

    static void setGravityBits(TextView
                                       tv, int bits, int mask) {
        tv
                .setGravity
                        (((tv.getGravity
                                ()) & ~mask)
                                | (bits & mask));
    }

    static public final
    TextViewGravity startGravity =
            new StartGravityApplier(null);
    static public final
    TextViewGravity endGravity =
            new EndGravityApplier(null);
}
