/*
 * Calls enter on each filter of the chain in list order, which is the mirror of
 * PostFilterVisitor's reverse leave pass.
 */
package com.apptimize;

// Lets every filter of the chain enter a node before the chain's visitor sees it.
class PreFilterVisitor extends NodeVisitor {
    private final FilterChain chain;

    PreFilterVisitor(FilterChain chain, AccessMarker marker) {
        this.chain = chain;
    }

    @Override
    public void visit(Node node) {
        for (Converter<?, ?> filter : chain.filters) {
            filter.enter(node);
        }
    }
}
