package com.apptimize;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterViewAnimator;

import org.json.JSONObject;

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

    // Where the view's parent puts the view's (left, top) in the window.
    static Point getLocationOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    // The view's id resource name, its number when it has no name, or null.
    static Object getIdentifier(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return JSONObject.NULL;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }
}
