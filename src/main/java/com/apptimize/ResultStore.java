/*
 * Starts with an empty set; save replaces the reference under the instance lock and keeps the
 * given set itself.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Set;

// Keeps the ids of the variants the last applied config turned away.
public class ResultStore {
    private Set<Long> excluded = Collections.emptySet();

    synchronized void save(Set<Long> result) {
        excluded = result;
    }
}
