package com.apptimize;

public abstract class NodeVisitor implements Visitor {
    public static boolean enabled = false;

    public abstract void visit(Node node);

    @Override
    public boolean accept(Event node) {
        visit(node);
        return true;
    }

    @Override
    public boolean accept(Decision node) {
        visit(node);
        return true;
    }

    @Override
    public boolean accept(Expression node) {
        visit(node);
        return true;
    }

    @Override
    public boolean accept(Versions node) {
        visit(node);
        return true;
    }

    @Override
    public boolean accept(Variant node) {
        visit(node);
        return true;
    }

    @Override
    public boolean accept(VariantKeys node) {
        visit(node);
        return true;
    }

    @Override
    public boolean accept(StyleRule node) {
        visit(node);
        return true;
    }

    @Override
    public boolean accept(Condition node) {
        visit(node);
        return true;
    }
}
