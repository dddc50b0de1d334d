/*
 * Hands TextViewGravity the relative horizontal mask, which covers start and end as well as left
 * and right.
 */
package com.apptimize;

import android.view.Gravity;

// The horizontal bits of a TextView's gravity.
class StartGravityApplier extends TextViewGravity {
    StartGravityApplier(Object marker) {
        super(Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }
}
