/*
 * Layout listener that re-evaluates its ViewBindingNode and then that node's children on every
 * layout change, whatever the new bounds.
 */
package com.apptimize;

import android.view.View;

// Re-evaluates a node and its children when its view is laid out again. Equal per node, so a view holds one.
class ViewListener implements View.OnLayoutChangeListener {
    final ViewBindingNode node;
    final View view;

    ViewListener(ViewBindingNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        node.evaluate();
        node.updateChildren();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use the node's identity, not the view, so two listeners built for the
        // same node count as the same listener.
        return o instanceof ViewListener && ((ViewListener) o).node == node;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(node);
    }
}
