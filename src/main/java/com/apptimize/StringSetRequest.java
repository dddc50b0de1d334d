/*
 * Parses a response body as UTF-8 text holding a JSON array, and collects its entries into a set
 * for the request at the given url.
 */
package com.apptimize;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

// Reads a JSON array of strings as a set.
class StringSetRequest extends ApiRequest<Set<String>> {

    StringSetRequest(ApiClient client, String url) {
        // The base gets null as its second argument, and url is assigned only after super returns.
        super(client, null);
        this.url = url;
    }

    @Override
    public Set<String> parse(InputStream response) {
        // Duplicates collapse into one entry, so ["a","a","b"] gives {a, b}. On a JSON error the
        // error is logged and the strings gathered so far are returned instead of an exception.
        Set<String> result = new HashSet<String>();
        try {
            JSONArray array = new JSONArray(new String(StreamUtils.toBytes(response), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log2.error(ApiClient.TAG, e.getMessage(), e);
        }
        return result;
    }
}
