/*
 * Visitor that gathers styles into the caller's raw list: each visited variant adds its own
 * styles, and each style rule contributes its single style; the owner is kept but not used here.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends AcceptAllVisitor
{
    final StyleProvider owner;

    final List styles;

    StyleCollector(StyleProvider owner,List styles)
    {
        super();
        this.owner = owner;
        this.styles = styles;
    }

    @Override
    public boolean accept(final VariantKeys variant)
    {
        variant.addStylesTo(styles);
        return true;
    }

    @Override
    public boolean accept(StyleRule styleRule)
    {
        styles.add(styleRule.getStyle());
        return true;
    }
}
