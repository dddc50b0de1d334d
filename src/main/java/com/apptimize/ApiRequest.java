/*
 * Holds the fields ApiClient fills and reads for one call. Only apiClient and cacheTag come from
 * the constructor; url, name, body and method are set afterwards. Subclasses turn the response
 * stream into T through parse.
 */
package com.apptimize;

import java.io.InputStream;

// One REST call that ApiClient runs: where to, what to send, and how to read the answer.
abstract class ApiRequest<T> {
    final ApiClient apiClient;
    String url;
    String name;
    String cacheTag;
    String body;
    String method;

    ApiRequest(ApiClient apiClient, String cacheTag) {
        this.apiClient = apiClient;
        this.cacheTag = cacheTag;
    }

    public abstract T parse(InputStream response);
}
