/*
 * Both load and loadAsync call the completion at once on the caller's thread, so nothing is
 * fetched and the next step starts without waiting.
 */
package com.apptimize;

/* First of the controller's request sources: loads nothing and passes the requests on */
class ClockAdapter implements ImageSource {
    final Clock clock;

    ClockAdapter(Clock clock) {
        this.clock = clock;
    }

    @Override
    public void load(ImageRequestSet requests, Runnable completion) {
        completion.run();
    }

    @Override
    public void loadAsync(ImageRequestSet requests, Runnable completion) {
        completion.run();
    }
}
