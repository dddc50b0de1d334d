/*
 * of turns null into an empty list; tail wraps a subList view, so each step reuses the backing
 * list without copying. head or tail on an empty chain throws IndexOutOfBoundsException, so check
 * isEmpty first.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

// An immutable list walked head first.
final class SourceChain<T> {
    private final List<T> items;

    private SourceChain(List<T> items) {
        this.items = items;
    }

    static <T> SourceChain<T> of(List<T> items) {
        return new SourceChain<>(items == null ? Collections.<T>emptyList() : items);
    }

    boolean isEmpty() {
        return items.isEmpty();
    }

    T head() {
        return items.get(0);
    }

    SourceChain<T> tail() {
        return new SourceChain<>(items.subList(1, items.size()));
    }
}
