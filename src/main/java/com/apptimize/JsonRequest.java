package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

// GET of a JSON object; the cache tag lets the server answer 304 when nothing changed.
class JsonRequest extends ApiRequest<JSONObject> {

    JsonRequest(ApiClient client, String url, String cacheTag) {
        super(client, cacheTag);
        this.url = url;
    }

    @Override
    public JSONObject parse(InputStream response) {
        return ApiClient.readJson(apiClient, response);
    }
}
