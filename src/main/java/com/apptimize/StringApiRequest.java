/*
 * Builds an API request that sends the given body to the given root, using the root as the URL
 * without any formatting, and returns the raw response as text.
 */
package com.apptimize;

import java.io.InputStream;

import lombok.SneakyThrows;

class StringApiRequest extends ApiRequest<String> {

    final ApiClient client;

    public StringApiRequest(ApiClient client, String root, String body) {
        super(client, null);
        this.client = client;
        this.url = root;
        this.body = body;
        this.method = strings[1];
    }

    @Override
    @SneakyThrows
    public String parse(InputStream response) {
        // Reads the whole stream into bytes and decodes them with the platform default charset;
        // @SneakyThrows lets a checked exception from reading propagate without a throws clause.
        return new String(StreamUtils.toBytes(response));
    }

    private static final String[] strings;

    static
    {
        // Strings are stored XOR-encoded with a repeating five-value key
        final String[] encoded = { "", "" };
        final String[] strs = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0 : key = 96; break;
                    case 1 : key = 48; break;
                    case 2 : key = 17; break;
                    case 3 : key = 119; break;
                    default : key = 34; break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            // Interning gives each decoded entry the canonical instance that equal strings share.
            strs[n] = new String(cs).intern();
        }
        strings = strs;
    }

}
