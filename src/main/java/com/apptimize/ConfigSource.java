/*
 * Holds the root ValueSource of a config, fixed at construction.
 */
package com.apptimize;

class ConfigSource {
    private final ValueSource root;

    ConfigSource(ValueSource root) {
        this.root = root;
    }

    ValueSource getRoot() {
        return root;
    }
}
