package com.apptimize;

// Opaque flag read by PairedEvent; stays false at run time.
class FlowState {
    static boolean flag;
}
