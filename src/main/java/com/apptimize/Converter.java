/*
 * Keeps a stack of converted values that enter and leave push and pop for nodes of the given type.
 * getValue therefore reflects the innermost matching node and falls back to the default outside
 * any.
 */
package com.apptimize;

import java.util.LinkedList;

// A pipeline filter: while the walk is inside a node of type I, getValue() gives convert(node).
public abstract class Converter<I, O> {
    public static int flag;

    private final Class<I> type;
    private final O defaultValue;
    private final LinkedList<O> values = new LinkedList<>();

    protected Converter(Class<I> type, O defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    protected abstract O convert(I input);

    public O getDefaultValue() {
        return defaultValue;
    }

    public O getValue() {
        return values.isEmpty() ? defaultValue : values.peek();
    }

    void enter(Node node) {
        if (type.isInstance(node)) {
            // convert runs before the push, so inside convert getValue still gives the enclosing
            // node's value.
            values.push(convert(type.cast(node)));
        }
    }

    void leave(Node node) {
        if (type.isInstance(node)) {
            values.pop();
        }
    }
}
