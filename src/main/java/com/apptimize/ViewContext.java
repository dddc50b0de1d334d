/*
 * Records, in a map the caller supplies, which ViewHook each applicable change maps to for one
 * view, together with the change's raw value. The constructor clears that map, so one map can be
 * reused view after view. ViewResult.derive calls bind for each change whose path ends at this
 * view.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

// Binds the property changes that target one view: the hook of each changed property and its raw value.
public class ViewContext {
    private final PropertyReader propertyReader;
    private final View view;
    private final Map<ViewHook<?, ?, ?>, Object> bindingValues;

    public ViewContext(PropertyReader propertyReader, View view, Map<ViewHook<?, ?, ?>, Object> bindingValues) {
        this.propertyReader = propertyReader;
        this.view = view;
        this.bindingValues = bindingValues;
        bindingValues.clear();
    }

    // false when the change names no property this view has
    public boolean bind(PropertyChange change) {
        if (!(change instanceof ConvertibleItem)) {
            return false;
        }
        ConvertibleItem item = (ConvertibleItem) change;
        ViewHook<?, ?, ?> hook = propertyReader.findHook(view, item.getName());
        if (hook == null) {
            return false;
        }
        // A second change for the same property replaces the first value in the map.
        bindingValues.put(hook, item.getValue());
        return true;
    }
}
