package com.apptimize;

// Loads the images that a set of requests needs, then runs the completion.
public interface ImageSource {
    void load(ImageRequestSet requests, Runnable completion);

    void loadAsync(ImageRequestSet requests, Runnable completion);
}
