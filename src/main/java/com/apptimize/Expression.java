package com.apptimize;

import java.util.Collections;
import java.util.List;

// A config tree node kind that the visitors know; configs carry none yet.
public final class Expression implements Node {
    private Expression() {
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<Node> children() {
        return Collections.emptyList();
    }
}
