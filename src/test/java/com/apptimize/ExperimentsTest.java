/*
 * Serves experiment configs through SdkFixture's backend and checks what the runner makes of them:
 * test infos, snapshots, variables, run and processed listeners, forced enrollments, rejected
 * configs and a config fetched on return to the foreground. It also checks condition evaluation.
 * config() builds the JSON with a higher version on every call, and applied() compares the version
 * in force with SdkFixture.configVersion, so waits can tell when a new config has taken effect.
 * serve() sets the config and waitFor() keeps syncing until its condition holds, asserting it at
 * the end. item() and eval() build TrackedItem conditions by reflection and evaluate them against
 * user attributes set on a started runner.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {
    /**
     * Both variables default to "def"; each served variant sets its variable to the variant's own
     * name.
     */
    private static final ApptimizeVar<String> A = new ApptimizeVar<>("a", "string", null, "def");
    private static final ApptimizeVar<String> B = new ApptimizeVar<>("b", "string", null, "def");

    // expA serves A1 (A2's condition is unknown), expB serves B1 and holds a value of an unknown type;
    // each call a newer version
    private static String config(boolean a2First) {
        String a1 = variant(101, "A1", "", A), a2 = variant(102, "A2", "\"conditions\":[{}],", A);
        // The pre-increment changes shared static state, so every call yields a newer version than
        // any served before.
        return "{\"version\":" + (++SdkFixture.configVersion) + ",\"experiments\":[{\"id\":10,\"name\":\"expA\",\"variants\":["
                + (a2First ? a2 + "," + a1 : a1 + "," + a2) + "]},{\"id\":20,\"name\":\"expB\",\"values\":[{\"key\":\"l\","
                + "\"type\":\"list\",\"value\":[1]}],\"variants\":[" + variant(201, "B1", "", B) + "]}]}";
    }

    private static String variant(long id, String name, String extra, ApptimizeVar<String> var) {
        // The value is the variant name, so reading the variable shows which variant is served.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\"," + extra + "\"values\":[{\"key\":\""
                + VarAccessor.getKey(var) + "\",\"type\":\"string\",\"value\":\"" + name + "\"}]}";
    }

    // Whether the last served config is the one in force
    private static boolean applied() {
        // False until some config is in force.
        Snapshot state = Apptimize.experimentRunner.getCore().getState();
        return state != null && state.getItem().getRequest().getVersion() == SdkFixture.configVersion;
    }

    private static void serve(String json, BooleanSupplier done) throws Exception {
        SdkFixture.backend.setConfig(json);
        waitFor(done);
    }

    // Polls done, fetching the served config again meanwhile
    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Syncs every 20 ms for up to 10 s, then asserts the condition.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Apptimize.sessionManager.sync();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static TrackedItem item(Operator op, ConditionSource source, Object value) throws Exception {
        // The value type is derived from the operator, and the AppContext argument is passed as
        // null.
        Constructor<TrackedItem> c = TrackedItem.class.getDeclaredConstructor(ValueType.class, ConditionSource.class,
                Operator.class, Object.class, AppContext.class);
        c.setAccessible(true); // JSON conditions name their parts under blank keys
        return c.newInstance(TrackedItem.valueTypeOf(op), source, op, value, null);
    }

    private static Boolean eval(Operator op, ConditionSource source, Object value) throws Exception {
        ExperimentRunner runner = SdkFixture.start();
        // s is "Hello" with a capital H, which lets the operator checks below show case handling.
        runner.setScopedAttributes(AttributeScope.USER, Map.of("s", "Hello", "n", 5, "flag", true,
                "tags", Set.of("red", "blue"), "devices", List.of(Map.of("os", "IOS"))));
        // A null result means the condition's outcome is unknown.
        return item(op, source, value).evaluate(runner.getCore().createBatchContext());
    }

    // A call that re-evaluates the config in force tells the processed listener once
    private static void processedOnce(List<String> runs, Runnable call) throws Exception {
        // Waits for the processed notice, then 300 ms more so a duplicate notice would show up and
        // fail the exact-list check.
        runs.clear();
        call.run();
        SdkFixture.await(() -> runs.contains("processed"));
        Thread.sleep(300);
        assertEquals(List.of("processed"), runs);
    }

    @Test
    public void servedConfigReachesTestInfosSnapshotsAndListeners() throws Exception {
        ExperimentRunner runner = SdkFixture.start();
        List<String> runs = new CopyOnWriteArrayList<>();
        // Each run is recorded as test/variant/first-run flag.
        runner.addExperimentRunListener((test, variant, first) -> runs.add(test + "/" + variant + "/" + first));
        runner.addExperimentsProcessedListener(() -> runs.add("processed"));
        serve(config(false), () -> runner.getTestInfos().size() == 2 && runs.contains("processed"));
        // Setting an attribute, clearing a scope, enrolling the unknown id 999 and clearing
        // enrollments must each trigger exactly one re-evaluation.
        processedOnce(runs, () -> runner.setAttribute("once", 1));
        processedOnce(runs, () -> runner.clearScope(AttributeScope.USER));
        processedOnce(runs, () -> runner.getCore().enroll(999L));
        processedOnce(runs, () -> runner.getCore().clearEnrollments());
        runs.clear();

        assertEquals("A1", runner.getTestInfos().get("expA").getEnrolledVariantName());
        assertEquals("B1", runner.getTestInfos().get("expB").getEnrolledVariantName());
        // Snapshots are keyed by variant id and include A2, which is never served.
        assertEquals(Set.of(101L, 102L, 201L), runner.getExperimentSnapshots().keySet());
        assertEquals("A1", runner.getVariable(A));
        assertEquals("B1", runner.getVariable(B));
        // The first reads of A and B report first runs; this second read of A reports one with the
        // flag false, and waitFor covers delivery order.
        runner.getVariable(A);
        waitFor(() -> runs.size() >= 3);
        assertEquals(List.of("expA/A1/true", "expB/B1/true", "expA/A1/false"), runs);
    }

    @Test
    public void forcedVariantWinsAndMalformedConfigKeepsLastGoodState() throws Exception {
        ExperimentRunner runner = SdkFixture.start();
        // A2 is listed first this time.
        serve(config(true), ExperimentsTest::applied);
        runner.getCore().enroll(102L);
        serve(config(true), () -> "A2".equals(runner.getVariable(A))); // forced, listed first
        runner.getCore().clearEnrollments();
        serve(config(false), () -> applied() && "A1".equals(runner.getVariable(A)));
        runner.getCore().enroll(102L);
        serve(config(false), () -> "A2".equals(runner.getVariable(A))); // forced, listed second
        // The forced 102 and the normally served 201 are enrolled; 101 is not.
        assertEquals(Set.of(102L, 201L), runner.getCore().getEnrolledIds());
        runner.getCore().clearEnrollments();
        // Clearing enrollments returns expA to A1.
        serve(config(false), () -> "A1".equals(runner.getVariable(A)));

        int gets = SdkFixture.backend.requests().size();
        // a third GET comes from a second load, so the failed first load is over
        serve("{\"version\":" + (++SdkFixture.configVersion) + ",\"experiments\":[{}]}",
                () -> SdkFixture.backend.requests().size() >= gets + 3);
        // The last good config stays in force, so expA still serves A1.
        assertEquals("A1", runner.getTestInfos().get("expA").getEnrolledVariantName());
    }

    @Test
    public void configServedMeanwhileAppliesOnReturnToForeground() throws Exception {
        SdkFixture.start();
        ActivityController<Activity> activity = SdkFixture.show();
        // After being shown and hidden, the app is in the background when the new config is set.
        SdkFixture.hide(activity);
        SdkFixture.backend.setConfig(config(false));
        activity.start().resume();
        // SdkFixture.await does not sync, so the return to the foreground itself must fetch and
        // apply the config.
        SdkFixture.await(ExperimentsTest::applied);
        SdkFixture.hide(activity);
    }

    @Test
    public void valueListSetMapAndTargetOperators() throws Exception {
        // Matching ignores case: "Hello" equals "hello".
        assertEquals(true, eval(Operator.EQUALS, new StringSource("s"), "hello"));
        // "Hello" matches h.*O without regard to case, so the negated test is false.
        assertEquals(false, eval(Operator.NOT_MATCHES_REGEX, new StringSource("s"), "h.*O"));
        // An invalid pattern gives an unknown result.
        assertNull(eval(Operator.MATCHES_REGEX, new StringSource("s"), "("));
        // The string "4.5" is compared as a number: 5 > 4.5.
        assertEquals(true, eval(Operator.GREATER_THAN, new NumberSource("n"), "4.5"));
        assertEquals(true, eval(Operator.IS, new BooleanSource("flag"), null));
        // IN ignores case, so "HELLO" matches.
        assertEquals(true, eval(Operator.IN, new StringSource("s"), List.of("x", "HELLO")));
        assertEquals(false, eval(Operator.NOT_IN, new NumberSource("n"), List.of(1, 5)));
        // "x" does not match, and the null element turns the result into unknown.
        assertNull(eval(Operator.IN, new StringSource("s"), Arrays.asList("x", null)));
        assertEquals(true, eval(Operator.INTERSECTS, new ContextSource("tags", null), Set.of("blue")));
        // The map value is compared without regard to case, "IOS" against "ios"; a key that no
        // entry has gives false.
        assertEquals(true, eval(Operator.MAP_CONTAINS, new ContextSource("devices", null), Map.of("os", "ios")));
        assertEquals(false, eval(Operator.MAP_CONTAINS, new ContextSource("devices", null), Map.of("v", "1")));
        // With no source, HAS_KEY checks that the user attribute named s exists.
        assertEquals(true, eval(Operator.HAS_KEY, null, "s"));
    }

    @Test
    public void groupsCombineTrueFalseAndUnknown() throws Exception {
        TrackedItem t = item(Operator.EQUALS, new StringSource("s"), "hello");
        TrackedItem f = item(Operator.EQUALS, new StringSource("s"), "bye");
        // The missing attribute makes u unknown.
        TrackedItem u = item(Operator.EQUALS, new StringSource("missing"), "x");
        // Three-valued logic: false decides AND even beside unknown, true with unknown stays
        // unknown, and true decides OR.
        assertEquals(false, eval(Operator.AND, null, List.of(u, f)));
        assertNull(eval(Operator.AND, null, List.of(t, u)));
        assertEquals(true, eval(Operator.OR, null, List.of(u, t)));
        assertEquals(false, eval(Operator.NOT, null, List.of(t)));
        // ABSENT is true for an unknown result, and PRESENT is true for any known one, even false.
        assertEquals(true, eval(Operator.ABSENT, null, List.of(u)));
        assertEquals(true, eval(Operator.PRESENT, null, List.of(f)));
    }
}
