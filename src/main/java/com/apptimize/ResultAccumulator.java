/*
 * Gathers variant ids into a set, so duplicates collapse; getResult returns a read-only view that
 * still reflects later add calls.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class ResultAccumulator {
    private final Set<Long> excluded = new HashSet<>();

    static ResultAccumulator create() {
        return new ResultAccumulator();
    }

    void add(long variantId) {
        excluded.add(variantId);
    }

    Set<Long> getResult() {
        return Collections.unmodifiableSet(excluded);
    }
}
