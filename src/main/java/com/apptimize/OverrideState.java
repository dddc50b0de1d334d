/*
 * A converter that checks each Variant it walks against the running set; isActive reports the
 * latest result.
 */
package com.apptimize;

import java.util.Set;

// Whether the variant being walked is one of the running (enrolled or forced) ids.
class OverrideState extends Converter<Variant, Boolean> {
    private final Set<Long> running;

    OverrideState(Set<Long> running) {
        super(Variant.class, false);
        this.running = running;
    }

    @Override
    protected Boolean convert(Variant variant) {
        // The set is kept as given, not copied, so later changes to it affect later checks.
        return running.contains(variant.getId());
    }

    boolean isActive() {
        return getValue();
    }
}
