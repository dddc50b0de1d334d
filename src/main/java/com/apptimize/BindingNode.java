/*
 * Adds to BindingSource the calls a tree node answers: refreshing, pausing and evaluating itself,
 * updating its children, taking a hook binding, and firing primary and secondary triggers.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

// A node of the view-binding tree, mirroring one View.
public interface BindingNode extends BindingSource {
    void refresh();

    void updateState(BindingSource parent, Integer index);

    void pause();

    void evaluate();

    void updateChildren();

    void addChildrenTo(Set<BindingSource> set);

    void onBinding(ViewHook<?, ?, ?> hook, Method method);

    void firePrimaryTriggers();

    void fireSecondaryTriggers();
}
