/*
 * One callback, update, which receives an instance and an int view index.
 */
package com.apptimize;

// Holds a hooked view; brought up to date on the Activity's thread.
public interface ViewHolder {
    void update(Object instance, int viewIdx);
}
