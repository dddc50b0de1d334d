/*
 * The id is drawn once per instance, from 0 to Integer.MAX_VALUE - 1, and never changes.
 */
package com.apptimize;

import java.util.Random;

/* The id of this run of the SDK */
class SessionInfo {
    private final int id = new Random().nextInt(Integer.MAX_VALUE);

    int getId() {
        return id;
    }
}
