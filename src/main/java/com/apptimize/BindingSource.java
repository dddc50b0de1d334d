/*
 * Declares what every place in the tree answers: its result, its view hierarchy, a JSON form, and
 * propagate, which takes a force flag and the set of children to keep.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

// A place in the view-binding tree: the tree's owner (HookListener) or a node.
public interface BindingSource {
    ViewResult getResult();

    List<ViewDescriptor> getHierarchy();

    JSONObject toJson();

    void propagate(boolean force, Set<BindingSource> keptChildren);
}
