/*
 * getAttributes maps attribute names to values of any type.
 */
package com.apptimize;

import java.util.Map;

// Attributes of the current session that targeting sees on top of the user's.
public interface Session {
    Map<String, Object> getAttributes();
}
