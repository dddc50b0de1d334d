package com.apptimize;

public abstract class NodeVisitor implements Visitor {
    public static boolean enabled = false;

    public abstract void visit(Node node);

    @Override
    public boolean visit(ActivityNode node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean visit(WindowNode node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean visit(ViewNode node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean visit(ViewGroupNode node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean visit(FragmentNode node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean visit(DialogNode node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean visit(MenuNode node) {
        visit((Node) node);
        return true;
    }

    @Override
    public boolean visit(ListItemNode node) {
        visit((Node) node);
        return true;
    }
}
