package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class FetcherCallbacks {
    final ViewUtils owner;

    FetcherCallbacks(ViewUtils owner) {
        this.owner = owner;
    }

    void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId) {
        owner.onBitmapLoaded(uri, bitmap, requestId);
    }
}
