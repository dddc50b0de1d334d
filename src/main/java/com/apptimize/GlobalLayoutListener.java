/*
 * Forwards every global layout pass reported by a view tree observer to the owning registry's
 * layout tracker.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final Registry owner;

    GlobalLayoutListener(Registry owner)
    {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.layoutTracker.onLayout();
    }
}
