/*
 * Mirrors one Android view as a node in a tree. Each node holds its view weakly and derives its
 * ViewResult from its parent's result. It writes stored binding values back onto the view through
 * ViewHooks and dispatches the events of the result's changes and triggers. evaluate cascades to
 * the current children, while updateChildren rebuilds them from the view's children and clears
 * bindings on nodes that left the tree. toJson snapshots the subtree's geometry, properties and
 * children, and onBinding uses updating and pendingBindings to ignore its own writes and re-entry.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBindingNode implements BindingNode {

    /**
     * Held weakly so the node does not keep a detached view alive; every method that reads it
     * returns early or empty once the reference is cleared.
     */
    private final WeakReference<View> viewRef;

    private final HookListener factory;
    final PropertyReader propertyReader;
    private final EventDispatcher eventDispatcher;
    private final ActivityHost scheduler;
    /**
     * True while applyBindings writes to the view, so onBinding ignores the hook callbacks that
     * those writes cause.
     */
    boolean updating;
    ViewResult result;
    private Integer index;
    private BindingSource parent;
    private boolean paused = false;
    private Integer resultVersion = null;
    /**
     * Holds the value each hook should have on the view. applyBindings writes any that differ,
     * applyProperties reports them in JSON in place of the read value, and propagate clears them
     * when the node drops out of the tree.
     */
    Map<ViewHook<?, ?, ?>, Object> bindingValues;

    private List<Trigger> triggers = new ArrayList<Trigger>();

    private List<BindingNode> children;

    /**
     * Hooks whose onBinding call is still running, used to refuse a nested call for the same hook.
     */
    private Set<ViewHook<?, ?, ?>> pendingBindings = new HashSet<ViewHook<?, ?, ?>>();

    static final String logTag = ViewBindingNode.class.getSimpleName();

    public ViewBindingNode(View view, BindingSource parent, Integer index, HookListener factory) {
        viewRef = new WeakReference<View>(view);
        this.parent = parent;
        this.index = index;
        bindingValues = new HashMap<ViewHook<?, ?, ?>, Object>();

        this.factory = factory;
        propertyReader = factory.getPropertyReader();
        scheduler = factory.getScheduler();
        eventDispatcher = factory.getEventDispatcher();
        children = new ArrayList<BindingNode>();
        result = ViewResult.empty();

        if (HookListener.shortCircuit) {
            Log2.flipped = !Log2.flipped;
        }
    }

    @Override
    public void refresh() {
        // Evaluating before collecting means this call cascades only to the previous children;
        // newly collected nodes are not evaluated here.
        evaluate();
        children = collectChildren();
    }

    @Override
    public void updateState(BindingSource parent, Integer index) {
        if (!paused) {
            // If paused, stay in the last state we were told about
            this.parent = parent;
            this.index = index;
        }
        // Evaluation still runs when paused, against the last parent and index.
        evaluate();
    }

    @Override
    public void pause() {
        // Nothing in this class clears the flag; it makes updateState keep its old position and
        // makes propagate skip this node unless forced.
        this.paused = true;
    }

    private ViewResult buildResult() {
        final View view = viewRef.get();
        if (view == null) {
            return ViewResult.empty();
        }

        // Requires a non-null parent; the node's result is the parent's result extended with this
        // view's descriptor and a context over its current binding values.
        ViewResult parentResult = parent.getResult();
        return parentResult.derive(describeView(view), new ViewContext(propertyReader, view, bindingValues));
    }

    @Override
    public void evaluate() {
        applyResult(buildResult());
    }

    private void applyResult(ViewResult result) {
        // A cleared view yields an empty result, so a node that was already empty does no work,
        // dispatches nothing and registers no listener.
        if (this.result.isEmpty() && result.isEmpty()) {
            return;
        }

        DebugLogger.logValueWithStack(strings[25] + index + strings[23] + this.result.getChanges().size(), viewRef.get());
        // Stored before the children evaluate, because each child's buildResult derives from this
        // node's getResult.
        this.result = result;
        applyBindings(Collections.<ViewHook>emptySet());

        // When HookListener.shortCircuit is set, each loop in this method stops after its first
        // element.
        for (BindingNode child : children) {
            child.evaluate();
            if (HookListener.shortCircuit) {
                break;
            }
        }

        for (PropertyChange change : this.result.getChanges()) {
            DebugLogger.logValue(strings[24], change);
            this.eventDispatcher.dispatch(change.getEvent());
            if (HookListener.shortCircuit) {
                break;
            }
        }
        // Triggers from the new result replace the old ones for the fire methods, and a layout
        // listener is added to the view each time a result is applied.
        this.triggers = this.result.getTriggers();
        registerListener();
        this.resultVersion = result.getVersion();
    }

    @Override
    public JSONObject toJson() {
        // A JSONException is logged and becomes an empty object, so a parent's buildJson still
        // gets an entry for this child instead of failing.
        try {
            return buildJson();
        } catch (JSONException e) {
            Log2.error(logTag, String.valueOf(viewRef.get()), e);
            return new JSONObject();
        }
    }

    protected List<BindingNode> collectChildren() {
        final List<BindingNode> nodes = new ArrayList<BindingNode>();
        final View view = viewRef.get();
        if (view == null) {
            return nodes;
        }

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            // The index passed to each new node is the child's position in the ViewGroup, counting
            // rejected children: if child 0 is rejected, the next node still gets index 1.
            for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
                final View child = viewGroup.getChildAt(i);

                // Children the factory rejects are skipped, except under shortCircuit, where the
                // first child is taken regardless and the loop ends.
                if (!factory.accepts(child) && !HookListener.shortCircuit) {
                    continue;
                }

                nodes.add(factory.createNode(
                        viewGroup.getChildAt(i),
                        this,
                        i));
                if (HookListener.shortCircuit) {
                    break;
                }
            }
        }

        return nodes;
    }

    @Override
    public void updateChildren() {
        final List<BindingNode> oldChildren = children;
        // New children are collected first so that the kept set below describes the current tree.
        children = collectChildren();

        final Set<BindingSource> keptChildren = new HashSet<BindingSource>();
        addChildrenTo(keptChildren);
        // Old nodes not found among the new descendants clear their binding values; propagation is
        // unforced, so paused old nodes are left as they are.
        for (final BindingNode sub : oldChildren) {
            sub.propagate(false, keptChildren);
            if (HookListener.shortCircuit) {
                break;
            }
        }
    }

    @Override
    public void addChildrenTo(Set<BindingSource> set) {
        for (BindingNode child : children) {
            set.add(child);
            child.addChildrenTo(set);
            if (HookListener.shortCircuit) {
                break;
            }
        }
    }

    private JSONObject buildJson() throws JSONException {
        scheduler.checkThread();

        final View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        final JSONObject data = describeGeometry(view);
        final JSONArray properties = propertyReader.buildProperties(view);

        applyProperties(view, properties);

        if (properties.length() == 0) {
            Log2.warn(logTag, strings[19] + view.getClass().getName());
        }

        final JSONArray json = new JSONArray();
        for (final BindingSource child : this.children) {
            json.put(child.toJson());
            if (HookListener.shortCircuit) {
                break;
            }
        }
        data.put(strings[20], json);
        data.put(strings[18], properties);

        return data;
    }

    private void applyProperties(View view, JSONArray properties) throws JSONException {
        for (int i = 0; i < properties.length(); i++) {
            JSONObject property = properties.getJSONObject(i);

            Object value;
            // Looks up the hook for the property's name so that a stored binding value, when one
            // is present, is reported instead of the property's own value.
            ViewHook<?, ?, ?> hook = propertyReader.findHook(view, property.getString(strings[7]));
            if (bindingValues.containsKey(hook) && !HookListener.shortCircuit) {
                value = bindingValues.get(hook);
            } else {
                value = property.get(strings[5]);
            }

            property.put(strings[6], value);
            if (HookListener.shortCircuit) {
                break;
            }
        }
    }

    @Override
    public ViewResult getResult() {
        return result;
    }

    @Override
    public List<ViewDescriptor> getHierarchy() {
        final View view = viewRef.get();
        if (view == null) {
            return new ArrayList<ViewDescriptor>();
        }

        // Appends to the list the parent returns, so the result runs from the root first to this
        // view last; a cleared view returns an empty list instead.
        List<ViewDescriptor> descriptors = parent.getHierarchy();
        descriptors.add(describeView(view));
        return descriptors;
    }

    protected ViewDescriptor describeView(View view) {
        return ViewDescriptor.create(view.getClass(), strings[2], index);
    }

    private JSONObject describeGeometry(View view) throws JSONException {
        Point locationOffset = ViewClasses.getLocationOffset(view);

        JSONObject json = new JSONObject();
        // Position adds the offset from ViewClasses.getLocationOffset to getLeft and getTop; for
        // example, offset (10, 20) with left 5 and top 7 gives x 15 and y 27.
        json.put(strings[17], locationOffset.x + view.getLeft());
        json.put(strings[15], view.getClass().getName());
        json.put(strings[9], ViewDescriptor.serialize(getHierarchy()));
        json.put(strings[11], getClickableEvents(view));
        json.put(strings[8], describeExtras(view));
        json.put(strings[14], view.getWidth());
        json.put(strings[13], locationOffset.y + view.getTop());
        json.put(strings[16], view.getHeight());
        json.put(strings[10], ViewClasses.getIdentifier(view));

        // The ViewGroup description is added only for ViewGroups on API level 18 or higher.
        if (!(view instanceof ViewGroup) || Build.VERSION.SDK_INT < 18) {
            return json;
        }
        json.put(strings[12], ViewGroupUtils.describe((ViewGroup) view));
        return json;
    }

    private JSONObject describeExtras(View view) throws JSONException {
        return new ScrollOffsetJson(this, view);
    }

    protected JSONArray getClickableEvents(View view) {
        JSONArray clickableEvents = new JSONArray();
        if (view.isClickable()) {
            clickableEvents.put(strings[0]);
        }
        return clickableEvents;
    }

    @Override
    public void propagate(boolean force, Set<BindingSource> keptChildren) {
        // A paused node is skipped, together with its whole subtree, unless the call is forced.
        if (paused && !force) {
            return;
        }

        if (!keptChildren.contains(this)) {
            clearBindings();
        }
        for (BindingSource child : children) {
            child.propagate(force, keptChildren);
            if (HookListener.shortCircuit) {
                break;
            }
        }
    }

    private void clearBindings() {
        bindingValues.clear();
    }

    @SneakyThrows
    private void applyBindings(final Collection<ViewHook> skippedHooks) {
        scheduler.checkThread();

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // Saving the previous flag and restoring it in finally keeps an outer applyBindings call
        // guarded after a nested one returns or throws.
        boolean oldUpdating = updating;
        updating = true;
        try {
            if (bindingValues.isEmpty()) {
                return;
            }

            for (Map.Entry<ViewHook<?, ?, ?>, Object> entry : bindingValues.entrySet()) {
                final ViewHook hook = entry.getKey();
                if (skippedHooks.contains(hook) && !HookListener.shortCircuit) {
                    continue;
                }

                boolean needsUpdate = true;
                try {
                    // A hook whose read fails is logged and then written anyway, because
                    // needsUpdate stays true; a value that already matches is not rewritten, so
                    // the view is left untouched.
                    if (JsonUtils.jsonEquals(hook.read(view), entry.getValue())) {
                        needsUpdate = false;
                    }
                } catch (ImageException e) {
                    Log2.error(logTag, strings[4] + hook.getPropertyName(), e);
                } catch (JSONException e) {
                    Log2.error(logTag, strings[3] + hook.getPropertyName(), e);
                }
                if (needsUpdate) {
                    hook.write(view, entry.getValue());
                }
                if (HookListener.shortCircuit) {
                    return;
                }
            }
        } finally {
            updating = oldUpdating;
        }
    }

    private void scheduleBinding(final ViewHook<?, ?, ?> hook) {
        // Must run on the main thread and throws IllegalStateException otherwise.
        if (!DeviceInfo.isMainThread()) {
            throw new IllegalStateException(strings[21]);
        }

        // If there are no active changes for this hook, do nothing
        if (!this.bindingValues.containsKey(hook)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // Hands the hook and view to a BindingRunnable posted through the scheduler for that view.
        scheduler.post(view, new BindingRunnable(this, hook, view));
    }

    private void registerListener() {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }
        view.addOnLayoutChangeListener(new ViewListener(this, view));
    }

    @Override
    public void onBinding(ViewHook<?, ?, ?> hook, Method method) {
        if (updating) {
            return;
        }

        if (pendingBindings.contains(hook)) {
            // refuse to apply same hook again until we are done processing
            return;
        }

        try {
            pendingBindings.add(hook);
            if (FeatureFlags.recursionCheckEnabled) {
                StackGuard.checkRecursion(hook, method);
            }

            // Schedules the binding and re-evaluates right away; the finally block clears the
            // pending mark even if the recursion check throws.
            scheduleBinding(hook);
            evaluate();
        } finally {
            pendingBindings.remove(hook);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void firePrimaryTriggers() {
        // Dispatches only triggers of the primary type from the result applied last;
        // fireSecondaryTriggers does the same for the other type.
        for (Trigger trigger : triggers) {
            if (trigger.getType().equals(strings[1])) {
                eventDispatcher.dispatch(trigger.getEvent());
            }
            if (HookListener.shortCircuit) {
                break;
            }
        }
    }

    @Override
    public void fireSecondaryTriggers() {
        for (Trigger trigger : triggers) {
            if (trigger.getType().equals(strings[22])) {
                eventDispatcher.dispatch(trigger.getEvent());
            }
            if (HookListener.shortCircuit) {
                break;
            }
        }
    }

    static final String[] strings;

    /**
     * Entries are read by fixed index throughout the class, so their order must not change.
     */
    static
    {
        // Strings are stored XOR-encoded with a repeating five-value key
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        final String[] strs = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0 : key = 20; break;
                    case 1 : key = 24; break;
                    case 2 : key = 2; break;
                    case 3 : key = 127; break;
                    default : key = 67; break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            strs[n] = new String(cs).intern();
        }
        strings = strs;
    }

}
