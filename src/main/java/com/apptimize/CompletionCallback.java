/*
 * Its run does nothing; it is passed where a completion is required but no work follows.
 */
package com.apptimize;

// Completion of an image the editor asked for by URI: the image is cached, nothing else waits on it.
class CompletionCallback implements Runnable {
    final ViewUtils owner;

    CompletionCallback(ViewUtils owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
