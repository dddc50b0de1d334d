/*
 * As the walk visits each Variant, records its id whenever the current evaluation is false.
 */
package com.apptimize;

// Collects the ids of the variants that the pipeline turns away.
class ProfilePruner extends AcceptAllVisitor {
    private final ResultAccumulator accumulator;
    private EvaluationConverter evaluation;

    ProfilePruner(ResultAccumulator accumulator) {
        this.accumulator = accumulator;
    }

    @Override
    public boolean accept(Variant variant) {
        // evaluation must be set through setEvaluationConverter before the walk. Returning true
        // always lets the walk go on.
        if (!evaluation.getValue()) {
            accumulator.add(variant.getId());
        }
        return true;
    }

    static EvaluationConverter setEvaluationConverter(ProfilePruner pruner, EvaluationConverter converter) {
        pruner.evaluation = converter;
        return converter;
    }
}
