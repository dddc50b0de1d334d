/*
 * Two triggers whose message is just the constant's name, so TEST gives "TEST".
 */
package com.apptimize;

enum UpdateTrigger {
    TEST,
    SETUP;

    String getMessage() {
        return name();
    }
}
