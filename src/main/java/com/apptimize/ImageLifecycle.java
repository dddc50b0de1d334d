package com.apptimize;

public interface ImageLifecycle {
    long getChecksum();

    void onStart();

    void onResume();

    void onStop();
}
