/*
 * Builds a one-entry map of key and value in the Map<String, Object> shape that
 * AttributeStore.update takes.
 */
package com.apptimize;

import java.util.HashMap;

/* The one attribute ExperimentController.setAttributeIn sets, as a map */
class AttributeSetter extends HashMap<String, Object> {
    AttributeSetter(ExperimentController controller, String key, Object value) {
        put(key, value);
    }
}
