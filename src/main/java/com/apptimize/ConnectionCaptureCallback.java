/*
 * Records the connection of a successful request in an AtomicReference shared with its creator, so
 * the creator can read it after the request. Not-modified and skipped outcomes do nothing, and a
 * failure logs a message under ApiClient's tag.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCaptureCallback implements ConnectionCallback<String> {

    /**
     * Shared with whoever built this callback. The callback never clears it, so after a failure it
     * keeps whatever the creator put there.
     */
    final AtomicReference<HttpURLConnection> successHttpUrlConnection;
    final ApiClient client;
    private static final String LOG_MESSAGE;

    ConnectionCaptureCallback(final ApiClient client, final AtomicReference<HttpURLConnection> successHttpUrlConnection) {
        this.client = client;
        this.successHttpUrlConnection = successHttpUrlConnection;
    }

    @Override
    public void onSuccess(final String body, final HttpURLConnection httpURLConnection) {
        // Each success overwrites the reference, so the last successful connection wins.
        this.successHttpUrlConnection.set(httpURLConnection);
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onSkipped() {
    }

    @Override
    public void onFailure() {
        Log2.info(ApiClient.TAG, ConnectionCaptureCallback.LOG_MESSAGE);
    }

    // The string is stored XOR-obfuscated with a five-value repeating key.
    private static String decode(String encoded) {
        // The key for each character is chosen by its position modulo 5, so characters 0, 5 and 10
        // share a key. The result is interned, so equal results share one String instance.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[n] = (char)(chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Computed once when the class loads and reused by every failure log.
        LOG_MESSAGE = decode("");
    }
}
