/*
 * Gives a single read of the current user id; UserIdStore implements it.
 */
package com.apptimize;

/* The customer's user id, once set */
interface UserIdentity {
    String getId();
}
