/*
 * Callback contract that receives listener events and reports whether it is enabled.
 */
package com.apptimize;

public interface EventSink {
    void onEvent(ActivityListener2 listener);
    boolean isEnabled();
}
