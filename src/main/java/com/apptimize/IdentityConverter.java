/*
 * A Converter that returns each Variant unchanged. It is built with Variant as its type and null
 * as the second Converter argument.
 */
package com.apptimize;

class IdentityConverter extends Converter<Variant, Variant> {
    public IdentityConverter() {
        super(Variant.class, null);
    }

    @Override
    protected Variant convert(final Variant variant) {
        return variant;
    }
}
