package com.apptimize;

import android.widget.AbsListView;
import android.widget.AdapterViewAnimator;

class ViewClasses {
    public static Class<AbsListView> absListViewClass;
    public static Class<AdapterViewAnimator> adapterViewAnimatorClass;

    static {
        ViewClasses.absListViewClass = AbsListView.class;
        ViewClasses.adapterViewAnimatorClass = AdapterViewAnimator.class;
    }

    ViewClasses() {
        super();
    }
}
