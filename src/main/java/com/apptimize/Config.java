/*
 * A Converter whose value during the walk is the nearest enclosing Decision, or null inside a
 * Variant or outside any Decision.
 */
package com.apptimize;

// Tracks the decision whose own values are being walked; inside a variant there is none.
class Config extends Converter<Node, Decision> {
    Config() {
        super(Node.class, null);
    }

    @Override
    protected Decision convert(Node node) {
        if (node instanceof Decision) {
            return (Decision) node;
        }
        return node instanceof Variant ? null : getValue();
    }

    Decision getCurrentDecision() {
        return getValue();
    }
}
