/*
 * Holds the changes and triggers for one view, plus targets for the views below it, each keyed by
 * the change or trigger and mapped to the descriptor path that reaches it. derive removes one path
 * step per level of the view tree. At the end of a path, triggers are kept, and changes are kept
 * only if the child's ViewContext binds them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The property changes and triggers that target a view and the views below it, each with its path
// (root first) from the view this result belongs to.
public class ViewResult {
    private final Integer version;
    /**
     * LinkedHashMap keeps insertion order for derive, and adding the same target again replaces
     * its path.
     */
    private final Map<Object, List<ViewDescriptor>> targets = new LinkedHashMap<Object, List<ViewDescriptor>>();
    private final List<PropertyChange> changes = new ArrayList<PropertyChange>();
    private final List<Trigger> triggers = new ArrayList<Trigger>();

    public ViewResult(Integer version) {
        this.version = version;
    }

    public static ViewResult empty() {
        return new ViewResult(null);
    }

    // Targets a PropertyChange or a Trigger at the view at the end of path.
    public ViewResult add(List<ViewDescriptor> path, Object target) {
        // The path is copied, so later edits to the caller's list do not change it.
        targets.put(target, new ArrayList<ViewDescriptor>(path));
        return this;
    }

    public boolean isEmpty() {
        return targets.isEmpty() && changes.isEmpty() && triggers.isEmpty();
    }

    public Collection<PropertyChange> getChanges() {
        return changes;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public Integer getVersion() {
        return version;
    }

    // The part of this result for the child view described by view; its own changes are bound through context.
    public ViewResult derive(ViewDescriptor view, ViewContext context) {
        ViewResult derived = new ViewResult(version);
        for (Map.Entry<Object, List<ViewDescriptor>> entry : targets.entrySet()) {
            List<ViewDescriptor> path = entry.getValue();
            if (path.isEmpty() || !path.get(0).equals(view)) {
                continue;
            }
            Object target = entry.getKey();
            if (path.size() > 1) {
                // A path [A, B, C] matched at A moves down as [B, C]; subList is a view on the
                // stored list, not a copy.
                derived.targets.put(target, path.subList(1, path.size()));
            } else if (target instanceof Trigger) {
                derived.triggers.add((Trigger) target);
            } else if (context.bind((PropertyChange) target)) {
                derived.changes.add((PropertyChange) target);
            }
        }
        return derived;
    }
}
