/*
 * Copies the test's endpoint into FeatureFlags and starts the SDK when the activity is created.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.FeatureFlags;

/* The host app: starts the SDK with its app key, the endpoint setting pointing at the REST stand-in */
public class ExampleActivity extends Activity {
    static String endpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setup, so the endpoint is in place before the start task is queued.
        FeatureFlags.endpointUrl = endpoint;
        Apptimize.setup(this, "example-app-key", new ApptimizeOptions());
    }
}
