/*
 * Visits a config's tree in order. A Decision resets the pick, each Variant may become the
 * experiment's pick, and each value node that follows is filed only if it belongs to the picked
 * variant. The converters and the override state are set through the static setters before the
 * visit; they say which variant is current, whether it passed evaluation and whether an override
 * is active. The maps and lists belong to the caller and are filled in place.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Files the values of the variants that the pipeline lets through under their keys and ids, one variant an
// experiment: a running (enrolled or forced) variant replaces an earlier pick, an open one is taken only while the
// experiment has none.
class ExperimentApplier extends AcceptAllVisitor {
    private final Map<Long, ValueEntry> updates;
    private final Map<Long, ValueEntry> applied;
    private final Set<Long> variantIds;
    private final Map<String, Event> events;
    private final Map<String, Long> ids;
    private final List<ImageRequest> images;
    private final AppContext context;
    private IdentityConverter identity;
    private EvaluationConverter evaluation;
    private OverrideState override;
    private Long picked;
    private int pickedImages;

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
    public boolean accept(Decision decision) {
        // A new experiment starts with no pick, so its first passing variant is always taken.
        picked = null;
        return true;
    }

    @Override
    public boolean accept(Variant current) {
        // A passing variant is taken when nothing is picked yet, or when an override is active, in
        // which case it replaces the earlier pick. For example, if variants A and B both pass, A
        // stays without an override, while with an override B replaces A.
        if (evaluation.getValue() && (picked == null || override.isActive())) {
            if (picked != null) {
                drop(picked);
            }
            picked = current.getId();
            // Records where this variant's images will begin, so that drop can cut them off.
            pickedImages = images.size();
            variantIds.add(current.getId());
            // The variant's pending update, if any, is marked as applied under its id.
            if (updates.containsKey(current.getId())) {
                applied.put(current.getId(), updates.get(current.getId()));
            }
        }
        return true;
    }

    // Takes back what the earlier pick filed; its values came right after it.
    private void drop(Long id) {
        variantIds.remove(id);
        applied.remove(id);
        // Everything appended to images since the pick was made is removed.
        images.subList(pickedImages, images.size()).clear();
        // Iterates over a copy of the keys because the loop removes entries from ids.
        for (String key : new ArrayList<>(ids.keySet())) {
            if (id.equals(ids.get(key))) {
                ids.remove(key);
                events.remove(key);
            }
        }
    }

    @Override
    public boolean accept(VariantKeys value) {
        Variant current = identity.getValue();
        // Values of any variant other than the pick are skipped. Long.valueOf boxes the id so that
        // equals can compare it with picked, which is null before any pick.
        if (current == null || !Long.valueOf(current.getId()).equals(picked)) {
            return true;
        }
        if (value instanceof Event) {
            // A later value with the same key overwrites the earlier event and its id.
            events.put(((Event) value).getKey(), (Event) value);
            ids.put(((Event) value).getKey(), current.getId());
        } else if (value instanceof ListItemValue) {
            // A ListItemValue contributes its image request instead of an event.
            images.add(((ListItemValue) value).getImageRequest());
        }
        return true;
    }

    /**
     * Each setter returns its argument unchanged, so the call can be used inline.
     */
    static IdentityConverter setIdentityConverter(ExperimentApplier applier, IdentityConverter converter) {
        applier.identity = converter;
        return converter;
    }

    static EvaluationConverter setEvaluationConverter(ExperimentApplier applier, EvaluationConverter converter) {
        applier.evaluation = converter;
        return converter;
    }

    static OverrideState setOverrideState(ExperimentApplier applier, OverrideState state) {
        applier.override = state;
        return state;
    }
}
