/*
 * Funnels all eight typed accept overloads into the single abstract visit(Node), so a subclass
 * handles every node kind in one method. Each overload casts its argument to Node and returns true
 * no matter what visit does. A subclass that needs a different result for one node type must
 * override that specific overload.
 */
package com.apptimize;

public abstract class NodeVisitor implements Visitor {
    public static boolean enabled = false;

    public abstract void visit(Node node);

    @Override
    public boolean accept(Event node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean accept(Decision node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean accept(Expression node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean accept(Versions node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean accept(Variant node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean accept(VariantKeys node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean accept(StyleRule node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean accept(Condition node) {
        visit((Node) node);
        return true;
    }
}
