/*
 * Closes the filter chain's enter and leave pairing for each node.
 */
package com.apptimize;

// Lets the filters of the chain leave a node, in reverse order, once its children are done.
class PostFilterVisitor extends NodeVisitor {
    private final FilterChain chain;

    PostFilterVisitor(FilterChain chain, AccessMarker marker) {
        this.chain = chain;
    }

    @Override
    public void visit(Node node) {
        // Reverse order makes leaving mirror entering: filters A, B, C enter as A, B, C and leave
        // as C, B, A.
        for (int i = chain.filters.size() - 1; i >= 0; i--) {
            chain.filters.get(i).leave(node);
        }
    }
}
