/*
 * Keeps one process-wide list of probes, each wrapping a target and its methods by name. invoke on
 * one probe replays the call on every other probe that has a method of that name, skipping targets
 * already at the caller's checksum.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Mirrors state changes to the other probes (peers) when probing is enabled: a peer whose
// target is in another state (checksum) runs the method registered under the name.
class CacheProbe {
    /**
     * Copy-on-write, so invoke can iterate while probes register from other threads; only probes
     * with at least one method are added, and nothing here removes them.
     */
    private static final List<CacheProbe> probes = new CopyOnWriteArrayList<>();

    private final Object target;
    private final Map<String, Method> methods;
    private final ReflectiveListener receiver;
    private final ProbeSettings settings;

    CacheProbe(Object target, Map<String, Method> methods, ProbeSettings settings) {
        this.target = target;
        this.methods = methods;
        this.receiver = new ReflectiveListener(target, methods);
        this.settings = settings;
        if (!methods.isEmpty()) {
            probes.add(this);
        }
    }

    void invoke(String name, long checksum, Object[] args) {
        if (!settings.isEnabled()) {
            return;
        }
        for (CacheProbe peer : probes) {
            if (peer != this && peer.methods.containsKey(name) && !(peer.target instanceof ImageLifecycle
                    && ((ImageLifecycle) peer.target).getChecksum() == checksum)) {
                peer.receiver.invokeMethod(name, args);
            }
        }
    }
}
