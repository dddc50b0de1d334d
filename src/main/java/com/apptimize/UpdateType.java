/*
 * A single value, so every change to the store carries the same type.
 */
package com.apptimize;

/* What a change to the UserIdStore sets */
enum UpdateType {
    USER_ID
}
