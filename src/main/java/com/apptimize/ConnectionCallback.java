/*
 * Outcomes of a fetch: skipped, not modified, succeeded with a result, or failed.
 */
package com.apptimize;

import java.net.HttpURLConnection;

interface ConnectionCallback<T> {
    void onSkipped();

    void onNotModified();

    void onSuccess(T result, HttpURLConnection connection);

    void onFailure();
}
