package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// What the SDK's network users (ApiClient, the image loader) ask before they go out.
class ImageCallbacks {
    private final Context context;

    ImageCallbacks(Context context, Object settings, AppContext appContext) {
        this.context = context;
    }

    // True when the device says it has no connected network.
    boolean shouldSkip() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && !network.isConnected();
    }
}
