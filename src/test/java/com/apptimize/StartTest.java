/*
 * Checks the started SDK in three ways. start() must leave a runner and lead to a GET on the REST
 * backend. Log2 must drop lines below the options' log level. Rerunning SetupTask with an unknown
 * manifest meta-data key must log a ConfigException instead of throwing it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLeavesRunnerAndFetchesConfig() throws Exception {
        assertNotNull(SdkFixture.start());
        // Any GET within 5 s counts as the config fetch.
        assertNotNull(SdkFixture.backend.await(r -> r.method.equals("GET"), 5000));
    }

    @Test
    public void linesBelowTheOptionsLogLevelAreDropped() throws Exception {
        SdkFixture.start(); // at the options' default level, INFO
        Log2.debug("LevelTest", "below");
        Log2.info("LevelTest", "at");
        // ShadowLog records every android Log line, so a single entry under the tag shows the
        // debug line was never passed on.
        assertEquals(1, ShadowLog.getLogsForTag("LevelTest").size());
        assertEquals("at", ShadowLog.getLogsForTag("LevelTest").get(0).msg);
    }

    @Test
    public void anUnknownSettingIsLoggedAndTheAppKeepsRunning() throws Exception {
        SdkFixture.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("not.a.setting", "1");
        // Cleared for this run and set back in finally together with metaData, since this SDK
        // state is shared by the tests that follow.
        Apptimize.initialized = false;
        try {
            new SetupTask(new ApptimizeOptions(), app, "test-app-key").run();
        } finally {
            Apptimize.initialized = true;
            info.metaData = null;
        }
        // run() returning shows nothing was thrown; a logged line carrying the ConfigException
        // shows it was reported.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof ConfigException));
    }
}
