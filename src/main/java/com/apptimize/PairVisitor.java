package com.apptimize;

public class PairVisitor extends NodeVisitor {
    protected Visitor first;
    protected Visitor second;

    public PairVisitor(Visitor visitor, Visitor visitor2) {
        this.first = visitor;
        this.second = visitor2;
    }

    @Override
    public void visit(Node node) {
        node.accept(this.first);
        node.accept(this.second);
    }
}
