/*
 * Overrides add only to narrow its return type, so chained add calls keep the SimplePipeline type.
 */
package com.apptimize;

class SimplePipeline extends FilterChain {
    SimplePipeline(Visitor visitor) {
        super(visitor);
    }

    @Override
    public SimplePipeline add(Converter<?, ?> converter) {
        super.add(converter);
        return this;
    }
}
