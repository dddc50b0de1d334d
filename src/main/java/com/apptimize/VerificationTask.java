/*
 * Fetches a string set from FeatureFlags.endpointUrl through the ApiClient and records in the
 * shared AtomicBoolean whether this device's token is in it. Every other outcome (skipped, not
 * modified or failed) writes false, so the flag is true only after a successful response that
 * contains the token.
 */
package com.apptimize;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/* Asks the server for the paired device tokens; the device is paired only if its token is among them */
class VerificationTask implements Runnable, ConnectionCallback<Set<String>> {
    final String token;
    final ApiClient apiClient;
    final Context context;
    final AppContext appContext;
    final AtomicBoolean result;

    VerificationTask(String token, ApiClient apiClient, Context context, AppContext appContext, AtomicBoolean result) {
        this.token = token;
        this.apiClient = apiClient;
        this.context = context;
        this.appContext = appContext;
        this.result = result;
    }

    @Override
    public void run() {
        apiClient.fetchStringSet(FeatureFlags.endpointUrl, this);
    }

    @Override
    public void onSkipped() {
        result.set(false);
    }

    @Override
    public void onNotModified() {
        result.set(false);
    }

    @Override
    public void onSuccess(Set<String> tokens, HttpURLConnection connection) {
        // contains uses equals, so the token must match one entry exactly.
        result.set(tokens.contains(token));
    }

    @Override
    public void onFailure() {
        result.set(false);
    }
}
