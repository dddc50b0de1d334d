/*
 * Robolectric tests of attribute scopes: per-scope reads, the merged map, clearing one scope,
 * change reporting in AttributeStore.update, and qualified system keys. They also check that the
 * user id and values set before start reach uploads and the controller. Each test starts the SDK
 * through SdkFixture or EventsTest and reaches the controller through the static
 * Apptimize.runtime.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributesTest {
    private static ExperimentRunner runner() throws Exception {
        return SdkFixture.start();
    }

    private static ExperimentController controller() {
        return Apptimize.runtime.getExperimentManager();
    }

    @Test
    public void attributesSetInTwoScopesReadBackPerScopeAndMerge() throws Exception {
        ExperimentRunner runner = runner();
        runner.setAttribute("u1", "a");
        runner.setScopedAttribute(AttributeScope.USER, "both", 1);
        runner.setScopedAttributes(AttributeScope.OVERRIDE, Collections.<String, Object>singletonMap("both", 2));

        // setAttribute without a scope lands in USER, which is why "u1" is read back from the USER
        // map.
        Map<String, Object> user = runner.getScopedAttributes(AttributeScope.USER);
        assertEquals("a", user.get("u1"));
        assertEquals(1, user.get("both"));
        assertEquals(2, runner.getScopedAttributes(AttributeScope.OVERRIDE).get("both"));
        Map<String, Object> all = controller().getAttributes();
        assertEquals("a", all.get("u1"));
        // Both scopes set "both" (USER 1, OVERRIDE 2), and the merged map holding 2 shows OVERRIDE
        // taking precedence.
        assertEquals(2, all.get("both"));
    }

    @Test
    public void clearScopeEmptiesThatScopeOnly() throws Exception {
        ExperimentRunner runner = runner();
        runner.setScopedAttribute(AttributeScope.USER, "cu", 1);
        runner.setScopedAttribute(AttributeScope.OVERRIDE, "co", 2);
        runner.clearScope(AttributeScope.USER);

        assertTrue(runner.getScopedAttributes(AttributeScope.USER).isEmpty());
        assertEquals(2, runner.getScopedAttributes(AttributeScope.OVERRIDE).get("co"));
        // The merged map must lose the cleared key too, not just the scope's own map.
        assertFalse(controller().getAttributes().containsKey("cu"));
    }

    @Test
    public void updateReportsOnlyRealChangesAndNullRemoves() throws Exception {
        AttributeStore store = new AttributeStore();
        assertTrue(store.update(AttributeScope.USER, Collections.<String, Object>singletonMap("k", 1)));
        // Writing an equal value again returns false, while a null value removes the key and
        // counts as a change.
        assertFalse(store.update(AttributeScope.USER, Collections.<String, Object>singletonMap("k", 1)));
        assertTrue(store.update(AttributeScope.USER, Collections.<String, Object>singletonMap("k", null)));
        assertFalse(store.getScope(AttributeScope.USER).containsKey("k"));
    }

    @Test
    public void systemAttributesAreQualifiedAndFilteredOut() throws Exception {
        ExperimentRunner runner = runner();
        runner.setScopedAttribute(AttributeScope.SYSTEM, "sys", "sv");
        runner.setAttribute("plain", "pv");

        ExperimentController controller = controller();
        // SYSTEM values appear in the merged map only under their qualified key, and the
        // unqualified view must not hold the value under any key.
        assertEquals("sv", controller.getAttributes().get(AttributeScope.SYSTEM.getQualifiedKey("sys")));
        Map<String, Object> unqualified = controller.getAttributesFor(new UnqualifiedKeyFilter());
        assertEquals("pv", unqualified.get("plain"));
        assertFalse(unqualified.containsValue("sv"));
    }

    @Test
    public void userIdSetThroughTheFacadeReachesTheNextUpload() throws Exception {
        ExperimentRunner runner = EventsTest.started();
        Apptimize.setUserId("customer-7");
        runner.trackEvent("uid");
        // The uploaded event named "uid" must carry, in its "id" field, the id set through the
        // facade.
        assertEquals("customer-7", EventsTest.named(EventsTest.upload("uid"), "uid").get(0).getString("id"));
    }

    @Test
    public void nullKeyIsNotStoredAndUploadsKeepTheOtherAttributes() throws Exception {
        ExperimentRunner runner = EventsTest.started();
        // A null key must be ignored without throwing, and the attribute set after it must still
        // reach the upload.
        runner.setAttribute(null, "x");
        runner.setAttribute("kept", "k");
        runner.trackEvent("nk");
        assertEquals("k", EventsTest.upload("nk").getJSONObject("attributes").getString("kept"));
    }

    @Test
    public void valuesSetBeforeStartReachTheController() throws Exception {
        runner();
        // SdkFixture records what the SDK received at start; these values must already be present
        // once start returns, and the user id recorded then equals the device id.
        assertEquals(1, SdkFixture.startUser.get("pu"));
        assertEquals(2, SdkFixture.startOverride.get("po"));
        assertNotNull(SdkFixture.startUserId);
        assertEquals(SdkFixture.startDeviceId, SdkFixture.startUserId);
    }
}
