package com.apptimize;

/* Gives the current evaluation context */
public interface HostProvider {
    EvalContext get();
}
