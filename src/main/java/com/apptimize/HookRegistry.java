package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/* What the app's hooks add to the experiment evaluation: a request source, session attributes and buckets */
public class HookRegistry implements ImageSource, Session {
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, Set<String>> buckets = new HashMap<>();

    // Its request source finishes at once, so it has no pending work to report.
    void setCallback(HookCallback callback) {
    }

    ImageSource getRequestFilter() {
        return this;
    }

    Session getProvider() {
        return this;
    }

    synchronized Map<String, Set<String>> getBuckets() {
        return new HashMap<>(buckets);
    }

    @Override
    public synchronized Map<String, Object> getAttributes() {
        return new HashMap<>(attributes);
    }

    @Override
    public void load(ImageRequestSet requests, Runnable completion) {
        completion.run();
    }

    @Override
    public void loadAsync(ImageRequestSet requests, Runnable completion) {
        completion.run();
    }
}
