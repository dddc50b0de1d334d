/*
 * Looks the hook up in node.bindingValues when run, not when built, so the latest value is
 * written, and nothing is written if the hook has none.
 */
package com.apptimize;

import android.view.View;

// Writes a node's bound value back into its view after the app has set the property.
class BindingRunnable implements Runnable {
    final ViewBindingNode node;
    final ViewHook<?, ?, ?> hook;
    final View view;

    BindingRunnable(ViewBindingNode node, ViewHook<?, ?, ?> hook, View view) {
        this.node = node;
        this.hook = hook;
        this.view = view;
    }

    @Override
    public void run() {
        if (!node.bindingValues.containsKey(hook)) {
            return;
        }
        boolean oldUpdating = node.updating;
        node.updating = true;
        try {
            hook.write(view, node.bindingValues.get(hook));
        } finally {
            // Restores the earlier flag rather than clearing it, even if write throws, so a run
            // nested in another update leaves it true.
            node.updating = oldUpdating;
        }
    }
}
