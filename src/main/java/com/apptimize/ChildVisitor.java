/*
 * Visits a node by handing the wrapped visitor to each child in iteration order; the node itself
 * is not passed to that visitor.
 */
package com.apptimize;

public class ChildVisitor extends NodeVisitor {
    private final Visitor visitor;

    public ChildVisitor(Visitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public void visit(Node node) {
        int flag = Converter.flag;
        for (Node child : node.children()) {
            child.accept(this.visitor);
            if (flag != 0) {
                break;
            }
        }
    }
}
