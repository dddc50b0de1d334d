/*
 * Builds an API request whose response is parsed as a JSON object. The constructor formats the URL
 * from a built-in format string, or from FeatureFlags.requestFormat when that is set. The format
 * is filled with the given url, a random non-negative number and the body. The constructor then
 * sets the method from the same string table and logs the URL. parse hands the stream to
 * ApiClient.readJson with this client.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

class JsonApiRequest extends ApiRequest<JSONObject> {

    final ApiClient client;

    public JsonApiRequest(ApiClient client, String url, String body) {
        super(client, null);
        int mode = ApiClient.networkCalls;
        this.client = client;

        String urlFormat = strings[0];
        if (FeatureFlags.requestFormat != null) {
            urlFormat = FeatureFlags.requestFormat;
        }

        // Widening to long before Math.abs keeps the number non-negative even for
        // Integer.MIN_VALUE, which becomes 2147483648 instead of staying negative.
        this.url = String.format(urlFormat, url,
                Math.abs((long) this.client.random.nextInt()), body);

        this.method = strings[2];
        Log2.info(ApiClient.TAG, strings[1] + this.url);
        if (mode != 0) {
            Log2.flipped = !Log2.flipped;
        }
    }

    @Override
    public JSONObject parse(InputStream response) {
        return ApiClient.readJson(client, response);
    }

    private static final String[] strings;

    static
    {
        // Strings are stored XOR-encoded with a repeating five-value key
        final String[] encoded = { "", "", "" };
        final String[] strs = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0 : key = 104; break;
                    case 1 : key = 36; break;
                    case 2 : key = 120; break;
                    case 3 : key = 15; break;
                    default : key = 4; break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            strs[n] = new String(cs).intern();
        }
        strings = strs;
    }

}
