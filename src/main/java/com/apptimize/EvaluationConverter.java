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
        boolean b = this.getDefaultValue().booleanValue();
        if (!this.consentState.isEnabled()) {
            b = false;
        }
        if (trackedItems instanceof Condition && !this.featureFlag.getValue().booleanValue()) {
            b = false;
        }
        if (this.consentState.isForced()) {
            b = true;
        }
        if (this.overrideState.getValue().booleanValue()) {
            b = true;
        }
        return b;
    }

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
