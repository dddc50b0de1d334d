/*
 * populate hands back the same object unchanged, so value keeps whatever the caller set.
 */
package com.apptimize;

import android.content.Context;

/* Fills the device's pairing token; this host has no source of one, so the state stays as given */
class DeviceStateFactory {
    static DeviceState populate(Context context, DeviceState state) {
        return state;
    }
}
