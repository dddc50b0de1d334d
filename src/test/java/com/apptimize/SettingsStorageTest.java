/*
 * Tests that settings saved by SettingsStore into the shared preferences file "s" load back in a
 * new store, and that repeated default saves give a single write. It also checks that removed,
 * cleared and unreadable values are handled, as are the state file, the stored device id and the
 * debug log file. Every store here is built over the same preferences, so whatever one store
 * writes is what reload() reads. Setting counts its getValue calls, so a test can tell how often a
 * save read it.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A Long setting for the tests: clear makes shouldClear return true, and broken makes getValue
     * throw a JSONException.
     */
    static class Setting implements SettingHandler<Long> {
        final String key;
        Long value;
        boolean clear, broken;
        final AtomicInteger reads = new AtomicInteger();

        Setting(String key, Long value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() { return key; }
        public void setValue(Long v) { value = v; }
        public boolean shouldClear() { return clear; }
        public Object getValue() throws JSONException {
            reads.incrementAndGet();
            if (broken) throw new JSONException("");
            return value;
        }
    }

    /**
     * Starts the handler at -1 so that a -1 after load shows the store never set it; the tests
     * expect null for a removed or cleared key instead.
     */
    private Setting reload(String key) {
        Setting s = new Setting(key, -1L);
        SettingsStore store = new SettingsStore(new SaveMonitor(), new StorageProvider(ctx.getSharedPreferences("s", 0)), new AppContext());
        store.register(SettingsStore.longParser, s);
        store.load();
        return s;
    }

    private SettingsStore store(Setting... settings) {
        SettingsStore store = new SettingsStore(new SaveMonitor(), new StorageProvider(ctx.getSharedPreferences("s", 0)), new AppContext());
        for (Setting s : settings) store.register(SettingsStore.longParser, s);
        return store;
    }

    @Test
    public void savedSettingsLoadInNewStore() {
        store(new Setting("a", 42L)).save();
        assertEquals(Long.valueOf(42), reload("a").value);
    }

    @Test
    public void quickDefaultSavesWriteOnce() throws Exception {
        Setting s = new Setting("a", 7L);
        SettingsStore store = store(s);
        // Three quick calls; after the first read the test waits 200 ms more, so a late second
        // write would show up as 2 reads.
        store.scheduleSaveDefault();
        store.scheduleSaveDefault();
        store.scheduleSaveDefault();
        long end = System.currentTimeMillis() + 5000;
        while (s.reads.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(200);
        assertEquals(1, s.reads.get());
        assertEquals(Long.valueOf(7), reload("a").value);
    }

    @Test
    public void removedAndClearedSettingsAreGoneAndBadValuesAreSkipped() {
        Setting a = new Setting("a", 1L), b = new Setting("b", 2L), c = new Setting("c", 3L);
        // c is registered first and fails on read, so a and b are stored only if the save goes on
        // past its JSONException.
        c.broken = true;
        SettingsStore store = store(c, a, b);
        store.save();
        assertEquals(Long.valueOf(1), reload("a").value);
        // b is dropped through shouldClear on the next save, while a is removed directly; both
        // then reload as null.
        b.clear = true;
        store.save();
        store.removeValue("a");
        assertNull(reload("a").value);
        assertNull(reload("b").value);
        // A string that longParser cannot read as a Long, so load leaves reload's -1 in place.
        ctx.getSharedPreferences("s", 0).edit().putString("a", "x").commit();
        assertEquals(Long.valueOf(-1), reload("a").value);
    }

    @Test
    public void stateFileLoadsAndBadOrMissingFileGivesNoState() throws Exception {
        File file = StorageUtils.getStorageFile(ctx);
        assertNotEquals(ctx.getFilesDir(), file);
        AppContext rt = new AppContext();
        assertNull(StorageUtils.loadState(ctx, rt));
        // The key names are taken by reflection from SyncRecord's private STRINGS array, so the
        // JSON written here follows that array.
        Field f = SyncRecord.class.getDeclaredField("STRINGS");
        f.setAccessible(true);
        String[] keys = (String[]) f.get(null);
        // An empty object goes under keys[1], and the assertion below expects settings with no
        // entries from it.
        JSONObject json = new JSONObject().put(keys[2], "t").put(keys[0], "p").put(keys[1], new JSONObject());
        try (FileWriter w = new FileWriter(file)) { w.write(json.toString()); }
        SyncRecord record = StorageUtils.loadState(ctx, rt);
        assertEquals(0, record.settings.toJson().length());
        // A lone "{" is not valid JSON; loadState is expected to give null rather than throw.
        try (FileWriter w = new FileWriter(file)) { w.write("{"); }
        assertNull(StorageUtils.loadState(ctx, rt));
    }

    @Test
    public void startedSdkKeepsOneDeviceIdAndBuildSerialDoesNotThrow() throws Exception {
        SdkFixture.start();
        String id = DeviceInfo.loadStoredString(ctx, Apptimize.runtime);
        assertNotNull(id);
        // A second load gives the same id, so the stored id is kept rather than made anew.
        assertEquals(id, DeviceInfo.loadStoredString(ctx, Apptimize.runtime));
        assertNotNull(DeviceInfo.getBuildSerial(new AppContext()));
        // Only needs to run without throwing; its result is not checked.
        DeviceInfo.isEmulator(new AppContext());
    }

    @Test
    public void debugLogWritesWhileEnabledOnly() throws Exception {
        // Turned on for this test and reset in finally, so later tests in the same JVM don't see
        // it.
        FeatureFlags.debugLogging = true;
        try {
            DebugLogger.init(new AppContext(), ctx);
            DebugLogger.logTrace("before");
            assertNull(logFile());
            DebugLogger.enable();
            DebugLogger.logTrace("on");
            File log = logFile();
            assertTrue(log.isFile() && log.length() > 0);
            DebugLogger.disable();
            // Length taken after disable(), so the check below shows the "off" line added no
            // bytes.
            long length = log.length();
            DebugLogger.logTrace("off");
            assertEquals(length, log.length());
        } finally {
            FeatureFlags.debugLogging = false;
        }
    }

    private File logFile() {
        // The log is found by its file-name prefix, the logger's simple class name.
        File[] files = ctx.getFilesDir().listFiles((d, n) -> n.startsWith(DebugLogger.class.getSimpleName()));
        return files == null || files.length == 0 ? null : files[0];
    }
}
