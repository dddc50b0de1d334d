package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class NameCollector extends AcceptAllVisitor {
    public NameCollector() { }

     @Override
    public boolean accept(Variant variant) {
        if (!experiments.isEnabled() || settings.isActive()) {
            names.add(variant.getName());
        }
        return true;
    }

    static OverrideState _access$602(NameCollector collector, OverrideState value) {
        collector.settings = value;
        return value;
    }

    static ConsentState _access$702(NameCollector collector, ConsentState value) {
        collector.experiments = value;
        return value;
    }

    static Set _access$800(NameCollector collector) {
        return collector.names;
    }

    private ConsentState experiments;
    private OverrideState settings;
    private final Set<String> names = new HashSet<String>();
}
