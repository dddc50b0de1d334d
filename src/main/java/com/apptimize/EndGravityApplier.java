/*
 * Passes Gravity.VERTICAL_GRAVITY_MASK to TextViewGravity, whatever marker the caller gives.
 */
package com.apptimize;

import android.view.Gravity;

// The vertical bits of a TextView's gravity.
class EndGravityApplier extends TextViewGravity {
    EndGravityApplier(Object marker) {
        super(Gravity.VERTICAL_GRAVITY_MASK);
    }
}
