/*
 * Moves registered settings between their in-memory handlers and a key-value store, each entry
 * pairing a parser with a handler that supplies the key and value. load reads every key in one
 * reader session, then parses each stored string and hands it to its handler; save serializes
 * handler values under the shared save monitor and writes or removes them in one writer session.
 * scheduleSave defers save through a delayed executor, and disable turns load and save into
 * no-ops.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {
    private final String logTag =
            SettingsStore.class.getSimpleName();
    private static final String[] strings;

    private final SaveMonitor syncLock;
    private final StorageProvider storage;
    private AppContext context;
    /**
     * Entries keep registration order; two entries with the same key share one map slot, so in
     * save the later entry's value wins.
     */
    private List<SettingEntry<?>> entries =
            new ArrayList<SettingEntry<?>>();

    private final DelayedExecutor saveTimer;

    private boolean disabled = false;

    public SettingsStore(SaveMonitor syncLock, StorageProvider
            storage,
            AppContext context) {
        this.syncLock = syncLock;
        this.storage = storage;
        this.context = context;

        saveTimer =
                context.getScheduler()
                        .createDelayedExecutor(new SaveSettingsRunnable(this));
    }

    public <T> void register(ValueParser<T> parser,
                             SettingHandler<T>
                                     caller) {
        // register does not check for an existing entry with the same key.
        SettingEntry<T> entry = new SettingEntry<T>(null);
        entry.parser = parser;
        entry.handler = caller;
        entries.add(entry);
    }

    public void load() {
        if (disabled) {
            return;
        }

        Map<String, String> values =
                new HashMap<String, String>();

        // All keys are read before any parsing, so the reader is committed and closed before
        // handlers run; close runs in finally, and if a read throws no handler is updated.
        StorageReader preferences =
                storage.getStore().reader();
        try {
            for (SettingEntry<?> entry : entries) {
                String storedValue =
                        preferences
                                .read(entry.handler
                                        .getKey());
                values.put(entry.handler.getKey(),
                        storedValue);
            }
            preferences.commit();
        } finally {
            preferences.close();
        }

        // A key missing from storage maps to null, and applyValue then passes null to the handler.
        for (SettingEntry<?> entry : entries) {
            applyValue(values.get(
                    entry.handler.getKey()), entry);
        }
    }

    private <T> void applyValue(
            String storedValue,
            SettingEntry<T> entry) {
        // JSON and number-format parse failures are logged with the key and skip setValue, leaving
        // the handler unchanged; other runtime exceptions propagate to load.
        try {
            T var = null;
            if (storedValue != null) {
                var = entry.parser
                        .parse(storedValue);
            }
            entry.handler
                    .setValue(var);
        } catch (JSONException ex) {
            Log2.error(logTag, strings[1] +
                    entry.handler
                            .getKey(), ex);
        } catch (NumberFormatException fe) {
            Log2.error(logTag, strings[0] +
                    entry.handler
                            .getKey(), fe);
        }
    }

    final void save() {
        // Returns without writing when disabled or when storage is turned off, so a scheduled save
        // may run and do nothing.
        if (disabled ||
                !context.getConfiguration().isStorageEnabled()) {
            return;
        }

        Map<String, String> values =
                new HashMap<String, String>();

        synchronized (syncLock) {
            for (SettingEntry<?> entry : entries) {
                // shouldClear and a null value both map the key to null, which the write loop
                // turns into a remove.
                if (entry.handler
                        .shouldClear()) {
                    values.put(
                            entry.handler
                                    .getKey(),
                            null);
                    continue;
                }
                try {
                    Object t = entry.handler
                            .getValue();
                    if (t == null) {
                        values
                                .put(
                                        entry.handler
                                                .getKey(),
                                        null);
                    } else {
                        values
                                .put(
                                        entry.handler
                                                .getKey(),
                                        t.toString
                                                ());
                    }
                } catch (JSONException ex) {
                    // A handler that fails to serialize is logged and reported, and its key stays
                    // out of the map, so its previously stored value is left as it was.
                    Log2.error(logTag, strings[2] +
                            entry.handler
                                    .getKey(), ex);

                    context
                            .getErrorReporter()
                            .report(ErrorCode.SERIALIZATION_FAILED,
                                    new SaveErrorDetails
                                            (this, entry, ex));
                }
            }
        }

        StorageWriter editor = storage.getStore().writer();
        try {
            for (Map.Entry<String, String> pair :
                    values
                            .entrySet()) {
                if (pair.getValue() != null) {
                    editor.put(pair.getKey(),
                            pair.getValue());
                } else {
                    editor.remove(pair.getKey());
                }
            }
            // notifySaved only follows a successful commit; if a put, remove or commit throws, the
            // monitor is not notified and the writer is still closed.
            editor.commit();
            syncLock.notifySaved();
        } finally {
            editor.close();
        }
    }

    /**
     * Removes one key at once in its own writer session; it checks the storage setting but not the
     * disabled flag.
     */
    public void removeValue(String key) {
        if (context.getConfiguration().isStorageEnabled()) {
            StorageWriter nd = storage.getStore().writer();
            try {
                nd.remove(key);
                nd.commit();
            } finally {
                nd.close();
            }
        }
    }

    /**
     * Nothing is scheduled when storage is turned off; save rechecks both flags when the executor
     * runs it.
     */
    public void scheduleSave(long
                                     delay) {
        if (context.getConfiguration().isStorageEnabled()) {
            saveTimer.runWithin(delay);
        }
    }

    public void scheduleSaveDefault() {
        scheduleSave(2000);
    }

    /**
     * Only load and save honour the flag; removeValue and scheduleSave still act.
     */
    public void disable() {
        disabled = true;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 61;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");

        jsonObjectParser =
                new JsonObjectParser();
        jsonArrayParser =
                new JsonArrayParser();
        longParser =
                new LongParser();
    }

    /**
     * Declared after the static block but without initializers, so the values assigned there at
     * class load are kept; they are shared by all instances and are not final.
     */
    public static ValueParser<JSONObject> jsonObjectParser;
    public static ValueParser<JSONArray> jsonArrayParser;
    public static ValueParser<Long> longParser;
}
