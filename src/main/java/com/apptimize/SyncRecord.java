/*
 * Immutable record holding sync settings, a tag and a payload, read from and written to JSON.
 * fromJson parses a nested object into SyncSettings and reads two strings under keys taken from
 * the STRINGS table. toJson wraps the record in a SyncRecordJson. The key table is filled once by
 * decode in the static initializer.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRecord {

    public final SyncSettings settings;

    public final String tag;

    public final String payload;

    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
            decode(""), decode(""), decode("")
        };
    }

    private SyncRecord(SyncSettings settings, String tag, String payload) {
        this.settings = settings;
        this.tag = tag;
        this.payload = payload;
    }

    /**
     * The only way to build a record, since the constructor is private. getJSONObject and
     * getString throw JSONException when a key is missing, so no partial record is returned.
     */
    public static SyncRecord fromJson(JSONObject object) throws JSONException {
        return new SyncRecord(SyncSettings.fromJson(object.getJSONObject(STRINGS[1])), object.getString(STRINGS[2]), object.getString(STRINGS[0]));
    }

    public JSONObject toJson() throws JSONException {
        return new SyncRecordJson(this);
    }

    /* Each character is XORed with a key picked by its position; the first character is decoded before the length is checked */
    private static String decode(String encoded) {
        // Empty input is returned unchanged. Otherwise the five keys repeat every five characters
        // and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        if (chars.length == 0) return encoded;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
