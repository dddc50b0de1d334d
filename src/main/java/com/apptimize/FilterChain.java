/*
 * Builds a recursive traversal from nested PairVisitors. For each node it runs the pre-filter
 * visitor and then the given visitor, recurses into the children through ChildVisitor with the
 * whole chain, and finally runs the post-filter visitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class FilterChain extends PairVisitor {
    List<Converter<?, ?>> filters;

    public FilterChain(Visitor visitor) {
        // The parent receives nulls because the real visitors refer to this, which cannot be
        // passed before the super call.
        super(null, null);
        int flag = Converter.flag;
        this.filters = new ArrayList<>();
        this.first = new PairVisitor(new PreFilterVisitor(this, null), visitor);
        this.second = new PairVisitor(new ChildVisitor(this), new PostFilterVisitor(this, null));
        if (Log2.flag) {
            flag++;
            Converter.flag = flag;
        }
    }

    /**
     * Returns this so that add calls can be chained.
     */
    public FilterChain add(Converter<?, ?> converter) {
        this.filters.add(converter);
        return this;
    }
}
