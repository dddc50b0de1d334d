/*
 * Implementations receive enrollments as a numeric id, and events as a name with an AttributeType
 * and a map of attributes.
 */
package com.apptimize;

import java.util.Map;

/* Told of each enrollment and each event the controller records */
public interface StateListener {
    void onEnrolled(long id);

    void onEvent(String name, AttributeType type, Map<String, Object> attributes);
}
