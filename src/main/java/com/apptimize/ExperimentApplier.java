package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Files the values of the variants that the pipeline lets through under their keys and ids.
class ExperimentApplier extends AcceptAllVisitor {
    private final Map<Long, ValueEntry> updates;
    private final Map<Long, ValueEntry> applied;
    private final Set<Long> variantIds;
    private final Map<String, Event> events;
    private final Map<String, Long> ids;
    private final List<ImageRequest> images;
    private final AppContext context;
    private IdentityConverter variant;
    private EvaluationConverter evaluation;

    ExperimentApplier(Map<Long, ValueEntry> updates, Map<Long, ValueEntry> applied, Set<Long> variantIds,
                      Map<String, Event> events, Map<String, Long> ids, List<ImageRequest> images, AppContext context) {
        this.updates = updates;
        this.applied = applied;
        this.variantIds = variantIds;
        this.events = events;
        this.ids = ids;
        this.images = images;
        this.context = context;
    }

    @Override
    public boolean accept(Variant current) {
        if (evaluation.getValue()) {
            variantIds.add(current.getId());
            if (updates.containsKey(current.getId())) {
                applied.put(current.getId(), updates.get(current.getId()));
            }
        }
        return true;
    }

    @Override
    public boolean accept(VariantKeys value) {
        Variant current = variant.getValue();
        if (current == null || !evaluation.getValue()) {
            return true;
        }
        if (value instanceof Event) {
            events.put(((Event) value).getKey(), (Event) value);
            ids.put(((Event) value).getKey(), current.getId());
        } else if (value instanceof ListItemValue) {
            images.add(((ListItemValue) value).getImageRequest());
        }
        return true;
    }

    static IdentityConverter _access$1902(ExperimentApplier applier, IdentityConverter converter) {
        applier.variant = converter;
        return converter;
    }

    static EvaluationConverter _access$2002(ExperimentApplier applier, EvaluationConverter converter) {
        applier.evaluation = converter;
        return converter;
    }
}
