/*
 * A bare mutable holder; callers read and set value directly.
 */
package com.apptimize;

/* The device's pairing token, read at start (empty when there is none) */
public class DeviceState {
    public String value;
}
