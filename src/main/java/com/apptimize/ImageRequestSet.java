package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A config as stored: its version and the images it needs. ExperimentRequestSet adds the experiments.
public class ImageRequestSet {
    static final String VERSION = "version";
    static final String IMAGES = "images";

    final int version;
    final List<ImageRequest> requests;

    ImageRequestSet(int version, List<ImageRequest> requests) {
        this.version = version;
        this.requests = requests;
    }

    // An ExperimentRequestSet when the JSON has experiments.
    static ImageRequestSet fromJson(JSONObject json, AppContext context) throws JSONException {
        if (json.has(ExperimentRequestSet.EXPERIMENTS)) {
            return ExperimentRequestSet.fromJson(json, context);
        }
        return new ImageRequestSet(json.optInt(VERSION), ImageRequest.fromJsonArray(json.optJSONArray(IMAGES)));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(VERSION, version).put(IMAGES, ImageRequest.toJsonArray(requests));
    }

    public int getVersion() {
        return version;
    }

    public List<ImageRequest> getRequests() {
        return requests;
    }

    // Names of the experiments in this config.
    public List<String> getExperiments() {
        return Collections.emptyList();
    }
}
