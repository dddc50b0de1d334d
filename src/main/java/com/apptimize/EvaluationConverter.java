/*
 * Turns tracked items into a Boolean by layering checks on top of the Converter default. Disabled
 * consent forces false, and so does a Condition while the feature flag is off. Forced consent or
 * an active override then forces true. All three state fields must be set through the static
 * setters before convert runs, or a NullPointerException follows.
 */
package com.apptimize;

class EvaluationConverter extends Converter<TrackedItems, Boolean> {
    private ConsentState consentState;

    private FeatureFlag featureFlag;

    private OverrideState overrideState;

    public EvaluationConverter() {
        super(TrackedItems.class, true);
    }

    @Override
    protected Boolean convert(final TrackedItems trackedItems) {
        // Order matters because later true overrides beat earlier false results. Example: consent
        // enabled, a Condition, flag off and override on gives false and then true.
        boolean result = this.getDefaultValue().booleanValue();
        if (!this.consentState.isEnabled()) {
            result = false;
        }
        if (trackedItems instanceof Condition && !this.featureFlag.getValue().booleanValue()) {
            result = false;
        }
        if (this.consentState.isForced()) {
            result = true;
        }
        if (this.overrideState.getValue().booleanValue()) {
            result = true;
        }
        return result;
    }

    /**
     * Each setter returns the value it stored, so a caller can assign and use the value in one
     * expression.
     */
    static FeatureFlag setFeatureFlag(final EvaluationConverter converter, final FeatureFlag featureFlag) {
        converter.featureFlag = featureFlag;
        return featureFlag;
    }

    static ConsentState setConsentState(final EvaluationConverter converter, final ConsentState consentState) {
        converter.consentState = consentState;
        return consentState;
    }

    static OverrideState setOverrideState(final EvaluationConverter converter, final OverrideState overrideState) {
        converter.overrideState = overrideState;
        return overrideState;
    }
}
