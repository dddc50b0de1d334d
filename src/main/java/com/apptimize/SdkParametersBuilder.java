/*
 * Keeps parameters in arrival order, duplicates and nulls included, in a list that only this
 * object holds.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// Collects the SDK parameters of a config.
class SdkParametersBuilder {
    private final List<Object> parameters = new ArrayList<>();

    void add(Object parameter) {
        parameters.add(parameter);
    }
}
