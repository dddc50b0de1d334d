/*
 * Writes debug records as numbered text lines to a file in the app's files directory, only while
 * the debug-logging feature flag is on and logging is enabled. init supplies the app and Android
 * contexts; without a context nothing is written. Each log method builds a JSONObject, falling
 * back to an empty one on JSONException, and passes it to write. write opens the file for append
 * on first use, splits the indented JSON text and writes each piece as its own numbered line.
 * disable closes the writer, so a write after re-enabling reopens it.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogger {

    private static final String[] strings;

    // Decodes the XOR-encoded string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 30;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            strings[i] = new String(chars).intern();
        }
    }

    private static final String tag = DebugLogger.class.getSimpleName();

    private static AppContext sdk = null;
    private static Context context = null;
    private static boolean enabled = false;
    private static OutputStreamWriter writer = null;
    private static int lineCount = 0;
    private static int sessionId = 0;

    /**
     * With the flag off both stay null, so write returns before touching a file.
     */
    public static void init(final AppContext sdk, final Context context) {
        if(FeatureFlags.debugLogging) {
            DebugLogger.sdk = sdk;
            DebugLogger.context = context;
        }
    }

    /**
     * The file is not opened here but on the next write.
     */
    public static void enable() {
        enabled = true;
    }

    public synchronized static void disable() {
        // Logged while still enabled, so this trace reaches the file before the writer closes.
        logTrace(strings[22]);
        enabled = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // Fail silently
            } finally {
                // Cleared even when close fails, so the next write opens a new writer.
                writer = null;
            }
        }
    }

    public static void logValue(final String identifier, final Object value) {
        if(!FeatureFlags.debugLogging || !enabled) return;
        String val = value == null ? strings[2] : value.toString();
        // Values containing either of these two table strings are dropped without writing.
        if (val.contains(strings[1])
                || val.contains(strings[0])) return;
        try {
            write("", new JSONObject().put(identifier, val));
        } catch (JSONException e) {
            write("", new JSONObject());
        }
    }

    // Logs the value together with the current stack trace
    public static void logValueWithStack(final String identifier, final Object value) {
        if(!FeatureFlags.debugLogging || !enabled) return;
        String val = value == null ? strings[19] : value.toString();
        if (val.contains(strings[20])) return;
        try {
            write("", new JSONObject().put(identifier, val).put(strings[21], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch (JSONException e) {
            write("", new JSONObject());
        }
    }

    public static void logTrace(final String msg) {
        if(!FeatureFlags.debugLogging || !enabled) return;
        try {
            write("", new JSONObject().put(strings[18], msg)
                    .put(strings[17], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch (JSONException e) {
            write("", new JSONObject());
        }
    }

    /**
     * Each record is serialized with its own toJson into one array, written with the event name
     * and the current stack trace.
     */
    public static void logRecords(final String event, final List<ImageRequest> records) {
        if(!FeatureFlags.debugLogging || !enabled) return;
        try {
            final JSONArray array = new JSONArray();
            for (ImageRequest record : records) {
                array.put(record.toJson());
            }
            write("", new JSONObject()
                    .put(strings[15], event)
                    .put(strings[14], Arrays.toString(Thread.currentThread().getStackTrace()))
                    .put(strings[16], array)
            );
        } catch (JSONException e) {
            write("", new JSONObject());
        }
    }

    /**
     * Class-level lock shared with disable, so lines from concurrent callers don't interleave and
     * the writer can't close mid-record.
     */
    public synchronized static void write(String username, JSONObject test) {
        try {
            if(!FeatureFlags.debugLogging || !enabled || context == null) return;
            if (writer == null) {
                try {
                    Log2.info(tag, strings[9] + context.getFilesDir().getAbsolutePath());
                    File file = new File(context.getFilesDir().getAbsolutePath(), tag + strings[7]);
                    writer = new OutputStreamWriter(new FileOutputStream(file, true));
                    System.out.println(strings[3] + writer + strings[13] + file);
                    // Read only when the writer opens; the nested logTrace then re-enters this
                    // method with writer set, so the session-start record precedes the record that
                    // caused the opening.
                    sessionId = sdk.getSessionInfo().getId();
                    logTrace(strings[6] + sessionId);
                } catch (Exception e) {
                    Log2.error(tag, strings[4], e);
                }
            }
            if (writer != null) {
                // toString(4) indents nested values by four spaces; a JSONException from it is
                // caught at the end.
                String[] map = test.toString(4).split(strings[10]);
                for (int x = 0; x < map.length; x++) {
                    String entry = username + sessionId + lineCount + strings[8] + map[x];
                    lineCount++;
                    if (writer != null) try {
                        writer.write(entry + "\n");
                    } catch (Exception e) {
                        // noop
                    }
                }
                try {
                    writer.flush();
                } catch (Exception e) {
                    // noop
                }
            }
        } catch (JSONException e) {
            Log2.error(tag, strings[11] + username + strings[12] + test, e);
        }
    }

}
