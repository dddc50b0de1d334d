/*
 * Visitor that gathers variant names into a set when consent is not enabled or an override is
 * active, with duplicate names collapsing in the HashSet. Consent and override state must be
 * injected through the static setters before visiting; getNames then returns the live set itself,
 * not a copy.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class NameCollector extends AcceptAllVisitor {
    public NameCollector() { }

     @Override
    public boolean accept(Variant variant) {
        if (!consentState.isEnabled() || overrideState.isActive()) {
            names.add(variant.getName());
        }
        return true;
    }

    static OverrideState setOverrideState(NameCollector collector, OverrideState value) {
        collector.overrideState = value;
        return value;
    }

    static ConsentState setConsentState(NameCollector collector, ConsentState value) {
        collector.consentState = value;
        return value;
    }

    static Set getNames(NameCollector collector) {
        return collector.names;
    }

    private ConsentState consentState;
    private OverrideState overrideState;
    private final Set<String> names = new HashSet<String>();
}
