/*
 * One accept overload per config node class, so node.accept(visitor) dispatches to the matching
 * method.
 */
package com.apptimize;

// Visitor of the experiment config tree; each accept returns true to go on.
public interface Visitor {
    boolean accept(Event event);

    boolean accept(Decision decision);

    boolean accept(Expression expression);

    boolean accept(Versions versions);

    boolean accept(Variant variant);

    boolean accept(VariantKeys value);

    boolean accept(StyleRule styleRule);

    boolean accept(Condition condition);
}
