/*
 * Decides whether two version strings count as equal.
 */
package com.apptimize;

// How version components are matched: as version numbers when both parse, else ignoring case.
class ComparisonOptions {
    boolean matches(String expected, String actual) {
        try {
            return TrackedItem.compareVersions(expected, actual) == 0;
        } catch (NumberFormatException e) {
            // Reached when compareVersions throws NumberFormatException; then "Beta" matches
            // "BETA".
            return expected.equalsIgnoreCase(actual);
        }
    }
}
