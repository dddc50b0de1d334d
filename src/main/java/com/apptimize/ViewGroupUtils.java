/*
 * Returns the group's getClipChildren flag, boxed as an Object.
 */
package com.apptimize;

import android.view.ViewGroup;

// What the view tree tells of a ViewGroup beyond a View (API 18+): whether it clips its children.
class ViewGroupUtils {
    static Object describe(ViewGroup viewGroup) {
        return viewGroup.getClipChildren();
    }
}
