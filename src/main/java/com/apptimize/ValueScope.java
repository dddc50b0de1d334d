/*
 * Single-constant enum that VariantKeys.parse reads from the scope field with valueOf.
 */
package com.apptimize;

enum ValueScope {
    EXTRACTED
}
