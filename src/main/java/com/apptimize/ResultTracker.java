/*
 * A LinkedHashSet drops duplicate URIs and keeps first-seen order; every method locks the
 * instance, and getUris returns a new list, so later add or reset calls leave it unchanged.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Collects the image URIs that ViewUtils' converters find in property changes.
public class ResultTracker {
    final ViewUtils owner;
    private final Set<URI> uris = new LinkedHashSet<URI>();

    ResultTracker(ViewUtils owner) {
        this.owner = owner;
    }

    public synchronized void add(URI uri) {
        uris.add(uri);
    }

    synchronized void reset() {
        uris.clear();
    }

    synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }
}
