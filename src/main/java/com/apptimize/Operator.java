/*
 * Maps operator names found in conditions to constants, with UNKNOWN as the fallback.
 */
package com.apptimize;

// Targeting operators; the wire name is the constant's name.
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN,
    LESS_THAN_OR_EQUAL, IS, MAP_CONTAINS, IN, NOT_IN, INTERSECTS, AND, OR, NOT, ABSENT, PRESENT, IS_NULL,
    IS_NOT_NULL, HAS_KEY, NOT_HAS_KEY, IS_KNOWN_TYPE, IS_UNKNOWN_TYPE, UNKNOWN;

    /**
     * The match is exact and case-sensitive, so "equals" and null both give UNKNOWN instead of
     * throwing.
     */
    static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
