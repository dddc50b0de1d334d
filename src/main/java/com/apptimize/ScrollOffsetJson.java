/*
 * JSON object filled with a view's current horizontal and vertical scroll values. It also keeps
 * the binding node and view it was built from as fields.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollOffsetJson extends JSONObject {

        ScrollOffsetJson(ViewBindingNode viewBindingNode, final View targetView) throws JSONException {
            super();
            bindingNode = viewBindingNode;
            view = targetView;
            put("", targetView.getScrollX());
            put("", targetView.getScrollY());
        }

        final ViewBindingNode bindingNode;
        final View view;
}
