/*
 * Holds values set once in the constructor. The getters return the stored references unchanged, so
 * null ids or dates passed in come back as null.
 */
package com.apptimize;

import java.util.Date;

/* What the app can read about one experiment the user is enrolled in */
public class ApptimizeTestInfo {
    private final String testName;
    private final Long testId;
    private final String enrolledVariantName;
    private final Long enrolledVariantId;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    /**
     * Read through userHasParticipated rather than a get-style getter.
     */
    private final boolean participated;

    public ApptimizeTestInfo(String testName, Long testId, String enrolledVariantName, Long enrolledVariantId,
                             Date testStartedDate, Date testEnrolledDate, boolean participated) {
        this.testName = testName;
        this.testId = testId;
        this.enrolledVariantName = enrolledVariantName;
        this.enrolledVariantId = enrolledVariantId;
        // The dates are stored as passed, not copied, so changing one after construction changes
        // what its getter returns.
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.participated = participated;
    }

    public String getTestName() {
        return testName;
    }

    public Long getTestId() {
        return testId;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public Long getEnrolledVariantId() {
        return enrolledVariantId;
    }

    public Date getTestStartedDate() {
        return testStartedDate;
    }

    public Date getTestEnrolledDate() {
        return testEnrolledDate;
    }

    public boolean userHasParticipated() {
        return participated;
    }
}
