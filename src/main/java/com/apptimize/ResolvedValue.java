/*
 * Holds five boxed values, set once by the constructor and never changed, with one getter each.
 * Because the ids and start time are Long, not long, any of them may be null, so unboxing them
 * without a check can throw NullPointerException.
 */
package com.apptimize;

/* The variant a user is given in one experiment */
public class ResolvedValue {
    private final String testName;
    private final Long testId;
    private final String variantName;
    private final Long variantId;
    private final Long startTime;

    public ResolvedValue(String testName, Long testId, String variantName, Long variantId, Long startTime) {
        this.testName = testName;
        this.testId = testId;
        this.variantName = variantName;
        this.variantId = variantId;
        this.startTime = startTime;
    }

    public String getTestName() {
        return testName;
    }

    public Long getTestId() {
        return testId;
    }

    public String getVariantName() {
        return variantName;
    }

    public Long getVariantId() {
        return variantId;
    }

    public Long getStartTime() {
        return startTime;
    }
}
