/*
 * fetch hands a BitmapLoadTask to the executor, which calls back into load. loadBitmap tries the
 * DiskCache first, downloads on a miss, stores only the bytes it downloaded, then decodes. A null
 * at any step ends quietly, so the callbacks hear only of decoded bitmaps.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;

// Gets an image from the disk cache, else over http (storing what it got), and decodes it.
class BitmapFetcher {
    private final FetcherCallbacks callbacks;
    private final Context context;
    private final ExecutorService executor;
    private final ImageCallbacks imageCallbacks;
    private final DiskCache diskCache;

    BitmapFetcher(FetcherCallbacks callbacks, Context context, ExecutorService executor,
                  ImageCallbacks imageCallbacks, DiskCache diskCache) {
        this.callbacks = callbacks;
        this.context = context;
        this.executor = executor;
        this.imageCallbacks = imageCallbacks;
        this.diskCache = diskCache;
    }

    // Tells the callbacks when the bitmap is in; a failed fetch is only logged.
    void fetch(URI uri, int requestId) {
        executor.execute(new BitmapLoadTask(this, uri, requestId));
    }

    void load(URI uri, int requestId) {
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap != null) {
            callbacks.onBitmapLoaded(uri, bitmap, requestId);
        }
    }

    Bitmap loadBitmap(URI uri) {
        byte[] data = diskCache.load(uri);
        if (data == null) {
            data = download(uri);
            if (data == null) {
                return null;
            }
            diskCache.store(uri, data);
        }
        // decodeByteArray returns null for bytes it cannot decode, whether cached or fresh, and
        // load then reports nothing.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private byte[] download(URI uri) {
        // Same check as Apptimize.useEmptyImageSource, so while skipping, a cache miss yields no
        // bitmap.
        if (imageCallbacks != null && imageCallbacks.shouldSkip()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // A URI that is not http or https gives a connection of another type, and the
            // ClassCastException is caught below as a RuntimeException.
            connection = (HttpURLConnection) uri.toURL().openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log2.warn(ViewUtils.TAG, uri + " " + connection.getResponseCode());
                return null;
            }
            return StreamUtils.toBytes(connection.getInputStream());
        } catch (IOException | RuntimeException e) {
            Log2.warn(ViewUtils.TAG, uri.toString(), e);
            return null;
        } finally {
            // Disconnects on every path, including a bad status or an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
