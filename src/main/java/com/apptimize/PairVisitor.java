/*
 * Applies two visitors to the same node, first and then second; the fields are protected so that
 * FilterChain can set them after construction.
 */
package com.apptimize;

public class PairVisitor extends NodeVisitor {
    protected Visitor first;
    protected Visitor second;

    public PairVisitor(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(Node node) {
        node.accept(this.first);
        node.accept(this.second);
    }
}
