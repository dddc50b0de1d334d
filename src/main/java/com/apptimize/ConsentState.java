/*
 * A Converter on TrackedItems nodes that keeps two stacks in step with the walk. One holds the
 * three-valued result of the conditions, pushed by Converter.enter; the other holds whether the
 * node is forced, pushed in convert and popped in leave.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.List;

// Whether the targeting conditions of the current node (and of the nodes above it) hold.
// The items must all match to enable a node; pending items, when all match, force it on.
class ConsentState extends Converter<TrackedItems, Boolean> {
    private final EvalContext context;
    /**
     * Holds one entry per TrackedItems node entered. Each entry is its parent's forced flag ORed
     * with its own pending check, so forcing passes down to children.
     */
    private final LinkedList<Boolean> forced = new LinkedList<>();

    ConsentState(EvalContext context) {
        super(TrackedItems.class, true);
        this.context = context;
    }

    @Override
    protected Boolean convert(TrackedItems items) {
        boolean parentForced = isForced();
        List<TrackedItem> pending = items.getPending();
        forced.push(parentForced || (pending != null && !pending.isEmpty() && Boolean.TRUE.equals(evaluate(pending))));
        Boolean parent = getValue();
        Boolean own = evaluate(items.getItems());
        if (Boolean.FALSE.equals(parent) || Boolean.FALSE.equals(own)) {
            return false;
        }
        // Example: a true parent with items [match, unknown] gives null, so the node is paused
        // unless forced; any false wins over unknown.
        return parent == null || own == null ? null : true;
    }

    @Override
    void leave(Node node) {
        if (node instanceof TrackedItems) {
            forced.pop();
        }
        super.leave(node);
    }

    // true when all hold, false when one fails, null when one is unknown
    private Boolean evaluate(List<TrackedItem> items) {
        // An empty or null list counts as all holding, and a null item counts as unknown.
        Boolean result = true;
        if (items != null) {
            for (TrackedItem item : items) {
                Boolean matches = item == null ? null : item.evaluate(context);
                if (Boolean.FALSE.equals(matches)) {
                    return false;
                } else if (matches == null) {
                    result = null;
                }
            }
        }
        return result;
    }

    boolean isEnabled() {
        return Boolean.TRUE.equals(getValue());
    }

    boolean isForced() {
        return !forced.isEmpty() && forced.peek();
    }

    boolean isOptedOut() {
        // Forcing overrides both opt-out and pause, but isEnabled still needs a true value.
        return Boolean.FALSE.equals(getValue()) && !isForced();
    }

    boolean isPaused() {
        return getValue() == null && !isForced();
    }

    boolean isTrackingAllowed() {
        return isEnabled();
    }

    boolean isTrackingForced() {
        return isForced();
    }

    boolean isTrackingSuspended() {
        return isPaused();
    }
}
