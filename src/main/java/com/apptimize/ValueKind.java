/*
 * Has a single constant, EXTRACTED, which VariantKeys.parse reads from the kind field.
 */
package com.apptimize;

// Where a config value came from (ValueExtractor).
enum ValueKind {
    EXTRACTED
}
