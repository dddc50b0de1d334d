package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLeavesRunnerAndFetchesConfig() throws Exception {
        assertNotNull(SdkFixture.start());
        assertNotNull(SdkFixture.backend.await(r -> r.method.equals("GET"), 5000));
    }

    @Test
    public void linesBelowTheOptionsLogLevelAreDropped() throws Exception {
        SdkFixture.start(); // at the options' default level, INFO
        Log2.debug("LevelTest", "below");
        Log2.info("LevelTest", "at");
        assertEquals(1, ShadowLog.getLogsForTag("LevelTest").size());
        assertEquals("at", ShadowLog.getLogsForTag("LevelTest").get(0).msg);
    }
}
