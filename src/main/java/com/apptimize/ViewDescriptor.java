/*
 * Value object for one path step, compared by class, kind and index. ViewResult matches the first
 * step of each stored path against a child's descriptor.
 */
package com.apptimize;

import android.view.View;

import java.util.List;

import org.json.JSONArray;

// One step of a view's path from the window's root: the view's class, its kind and its index in its parent.
public class ViewDescriptor {
    private final Class<? extends View> viewClass;
    private final String kind;
    private final Integer index;

    ViewDescriptor(Class<? extends View> viewClass, String kind, Integer index) {
        this.viewClass = viewClass;
        this.kind = kind;
        this.index = index;
    }

    public static ViewDescriptor create(Class<? extends View> viewClass, String kind, Integer index) {
        return new ViewDescriptor(viewClass, kind, index);
    }

    // [[class name, kind, index], ...]
    public static JSONArray serialize(List<ViewDescriptor> descriptors) {
        JSONArray json = new JSONArray();
        for (ViewDescriptor descriptor : descriptors) {
            // Each element is [fully qualified class name, kind, index], so a TextView at index 2
            // gives ["android.widget.TextView", kind, 2].
            json.put(new JSONArray().put(descriptor.viewClass.getName()).put(descriptor.kind).put(descriptor.index));
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ViewDescriptor)) {
            return false;
        }
        ViewDescriptor other = (ViewDescriptor) o;
        // Comparing the String.valueOf forms lets a null kind or index compare without a
        // NullPointerException, and two nulls match.
        return viewClass.equals(other.viewClass) && String.valueOf(kind).equals(String.valueOf(other.kind))
                && String.valueOf(index).equals(String.valueOf(other.index));
    }

    @Override
    public int hashCode() {
        // Hashing only the class agrees with equals, since equal descriptors always share a class.
        return viewClass.hashCode();
    }
}
