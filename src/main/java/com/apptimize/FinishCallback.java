package com.apptimize;

class FinishCallback implements Runnable {
    private final Runnable onFinished;

    FinishCallback(DataSyncManager manager, Runnable onFinished) {
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        onFinished.run();
    }
}
