package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

// Owns the view-binding tree of the current Activity: builds a node per view, applies the current
// ViewResult to it and hands hooked setter calls to the node of their view.
public class HookListener implements BindingSource {
    public static boolean shortCircuit;

    private final PropertyReader propertyReader;
    private final ActivityHost scheduler;
    private final EventDispatcher eventDispatcher;
    private final Map<View, BindingNode> nodes = new WeakHashMap<View, BindingNode>();
    private BindingNode root;
    private ViewResult result = ViewResult.empty();

    // imageLoader and reporter may be null (no image properties, no dashboard)
    public HookListener(ActivityHost scheduler, ViewUtils imageLoader, EventReporter reporter) {
        this.scheduler = scheduler;
        this.eventDispatcher = new EventDispatcher(reporter);
        this.propertyReader = new PropertyReader();
        propertyReader.setListener(this);
        SearchViewHooks.install(propertyReader);
        if (imageLoader != null) {
            ImageViewBindings.bind(propertyReader, imageLoader);
        }
    }

    public PropertyReader getPropertyReader() {
        return propertyReader;
    }

    public ActivityHost getScheduler() {
        return scheduler;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    boolean accepts(View view) {
        return view != null;
    }

    // The node of view, made (with its subtree) on first sight and moved to its new place after that.
    BindingNode createNode(View view, BindingSource parent, int index) {
        BindingNode node = nodes.get(view);
        if (node == null) {
            node = new ViewBindingNode(view, parent, index, this);
            nodes.put(view, node);
            node.refresh();
        } else {
            node.updateState(parent, index);
        }
        return node;
    }

    BindingNode getNode(View view) {
        return nodes.get(view);
    }

    // Binds the Activity's window; on the main thread.
    public void attach(Activity activity) {
        root = createNode(activity.getWindow().getDecorView(), this, 0);
    }

    // Applies a new result to the bound views; on the main thread.
    public void setResult(ViewResult result) {
        this.result = result;
        if (root != null) {
            scheduler.runGuarded(new BindingNodeRunnable(this, root));
        }
    }

    // A hooked setter ran on target.
    void onHook(Object target, ViewHook<?, ?, ?> hook, Method method) {
        BindingNode node = nodes.get(target);
        if (node != null) {
            node.onBinding(hook, method);
        }
    }

    @Override
    public ViewResult getResult() {
        return result;
    }

    @Override
    public List<ViewDescriptor> getHierarchy() {
        return new ArrayList<ViewDescriptor>();
    }

    @Override
    public JSONObject toJson() {
        return root == null ? new JSONObject() : root.toJson();
    }

    @Override
    public void propagate(boolean force, Set<BindingSource> keptChildren) {
        if (root != null) {
            root.propagate(force, keptChildren);
        }
    }
}
