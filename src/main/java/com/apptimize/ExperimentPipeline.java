/*
 * A FilterChain built around a visitor that also remembers its api key.
 */
package com.apptimize;

// The filter chain that applies a config, for one api key.
class ExperimentPipeline extends FilterChain {
    private final String apiKey;

    ExperimentPipeline(String apiKey, Visitor visitor) {
        super(visitor);
        this.apiKey = apiKey;
    }

    String getApiKey() {
        return apiKey;
    }
}
