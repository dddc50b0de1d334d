/*
 * Seven plain constants, with no fields or behaviour.
 */
package com.apptimize;

// The kind of value a targeting condition compares with.
enum ValueType {
    VALUE, MAP, LIST, SET, GROUP, TARGET, UNKNOWN
}
