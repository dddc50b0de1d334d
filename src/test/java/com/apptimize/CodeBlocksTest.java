/*
 * Robolectric tests of code blocks and dynamic variables. With no enrolment, runTest calls
 * baseline and a variable keeps its default. An enrolled variant calls the method its value names,
 * and an exception from that method reaches the caller. A missing method falls back to baseline,
 * variables take the variant's values, and a forced variant runs with no config at all.
 * SdkFixture's backend serves a config built as JSON text.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeBlocksTest {
    /**
     * runTest reaches these methods by the name a variant's value gives, and ran records which one
     * was called.
     */
    public static class Host extends ApptimizeTest {
        /**
         * One shared instance lets assertSame prove that the very exception thrown reaches the
         * caller, not a wrapper.
         */
        static final IllegalStateException THROWN = new IllegalStateException();
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void a1() {
            ran = "a1";
        }

        public void boom() {
            throw THROWN;
        }
    }

    private ExperimentRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = SdkFixture.start();
    }

    // The key runTest looks a code block up by, computed through the runner's own text.
    private static String codeKey(String name) throws Exception {
        // Reads the private static texts array by reflection, so the key matches the runner's own
        // lookup exactly.
        Field texts = ExperimentRunner.class.getDeclaredField("texts");
        texts.setAccessible(true);
        return VariantKeys.buildKey(((String[]) texts.get(null))[65], null, name);
    }

    /**
     * Builds one experiment whose single variant has id id*10+1 (301 for 30) and carries one
     * value; value is inserted raw, so a string must arrive already quoted.
     */
    private static String experiment(int id, String name, String key, String type, Object value) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"startTime\":1000,\"conditions\":[],\"values\":[],"
                + "\"variants\":[{\"id\":" + (id * 10 + 1) + ",\"name\":\"" + name + "V\",\"conditions\":[],"
                + "\"values\":[{\"key\":\"" + key + "\",\"type\":\"" + type + "\",\"value\":" + value + "}]}]}";
    }

    // Serves a config with code blocks and variables, fetches it through the SDK and waits until it is in force.
    private void enrol() throws Exception {
        String code = ExposureEvent.TYPE;
        // Each call raises the shared configVersion so the served config is newer than the last
        // one. expC names "gone", a method Host lacks, which drives the fallback case.
        SdkFixture.backend.setConfig("{\"version\":" + (++SdkFixture.configVersion) + ",\"experiments\":["
                + experiment(30, "expA", codeKey("expA"), code, "\"a1\"") + ","
                + experiment(31, "expB", codeKey("expB"), code, "\"boom\"") + ","
                + experiment(32, "expC", codeKey("expC"), code, "\"gone\"") + ","
                + experiment(33, "expS", VariantKeys.buildKey(StringExperimentValue.TYPE, null, "greeting"),
                        StringExperimentValue.TYPE, "\"hello\"") + ","
                + experiment(34, "expN", VariantKeys.buildKey(IntegerValue.TYPE, null, "count"),
                        IntegerValue.TYPE, 7) + "]}");
        // Polls for up to 10 seconds, syncing every 50 ms, until the expA code key has a variant;
        // on time-out it returns quietly and the calling test's asserts fail instead.
        long end = System.currentTimeMillis() + 10000;
        while (runner.getCore().getVariant(codeKey("expA")) == null && System.currentTimeMillis() < end) {
            Apptimize.sessionManager.sync();
            Thread.sleep(50);
        }
    }

    @Test
    public void noEnrolmentRunsBaselineAndVariablesKeepDefaults() throws Exception {
        Host host = new Host();
        Apptimize.runTest("notInConfig", host, new ApptimizeOptions());
        assertEquals("baseline", host.ran);
        assertEquals("hi", runner.getVariable(new ApptimizeVar<>("unset", StringExperimentValue.TYPE, null, "hi")));
    }

    @Test
    public void enrolledVariantMethodRuns() throws Exception {
        enrol();
        Host host = new Host();
        // expA's value names a1, so that method runs and runTest returns null.
        assertNull(runner.runTest("expA", host));
        assertEquals("a1", host.ran);
    }

    @Test
    public void variantThrowReachesTheCallerAndMissingMethodFallsBack() throws Exception {
        enrol();
        Host host = new Host();
        assertSame(Host.THROWN, assertThrows(IllegalStateException.class,
                () -> Apptimize.runTest("expB", host, new ApptimizeOptions())));
        // ran stays null because boom throws before anything sets it.
        assertNull(host.ran);
        Apptimize.runTest("expC", host, new ApptimizeOptions());
        assertEquals("baseline", host.ran);
    }

    @Test
    public void variablesTakeTheEnrolledVariantsValue() throws Exception {
        enrol();
        assertEquals("hello", runner.getVariable(new ApptimizeVar<>("greeting", StringExperimentValue.TYPE, null, "hi")));
        assertEquals(Integer.valueOf(7), runner.getVariable(new ApptimizeVar<>("count", IntegerValue.TYPE, null, 1)));
    }

    @Test
    public void forcedVariantRuns() throws Exception {
        Host host = new Host();
        // "notInConfig" is in no served config, so only the forced mapping can select a1; the
        // finally block resets the static flags so later tests start clean.
        Apptimize.forcedVariants.put("notInConfig", "a1");
        Apptimize.forcedVariantsEnabled = true;
        try {
            Apptimize.runTest("notInConfig", host, new ApptimizeOptions());
            assertEquals("a1", host.ran);
        } finally {
            Apptimize.forcedVariantsEnabled = false;
            Apptimize.forcedVariants.clear();
        }
    }
}
