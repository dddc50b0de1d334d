/*
 * Unchecked, so targeting code can throw it without declaring it.
 */
package com.apptimize;

// A targeting condition that cannot be evaluated; thrown sneakily, hence unchecked.
public class ConditionException extends RuntimeException {
    public ConditionException(String message) {
        super(message);
    }
}
