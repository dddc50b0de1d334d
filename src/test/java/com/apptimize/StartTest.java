package com.apptimize;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLeavesRunnerAndFetchesConfig() throws Exception {
        assertNotNull(SdkFixture.start());
        assertNotNull(SdkFixture.backend.await(r -> r.method.equals("GET"), 5000));
    }
}
