/*
 * Builds the JSON form of a SyncRecord by putting the record's settings JSON, tag and payload
 * under keys held in the static table a. The static initializer fills that table once, when the
 * class loads, so the keys are ready before any constructor runs.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SyncRecordJson extends JSONObject
{
    SyncRecordJson(SyncRecord owner) throws JSONException
    {
        this.owner = owner;
        // The settings value is nested as the very JSONObject that SyncSettings holds, so later
        // changes to that object also show in this JSON.
        put(a[2], owner.settings.toJson());
        put(a[0], owner.tag);
        put(a[1], owner.payload);
    }

    final SyncRecord owner;
    /**
     * Three keys, used by the constructor as index 0 for the tag, 1 for the payload and 2 for the
     * settings.
     */
    private static final String[] a;

    // Decodes the XOR-masked string table.
    static
    {
        String[] strings = new String[3];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int next = -1;
        // Each pass of this loop makes one table entry: it masks the current text character by
        // character, interns the result, stores it at index, and then sets up the next pass.
        decode: while (true) {
            int step = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int cursor = pos;
                    while (true) {
                        char c = work[cursor];
                        int key;
                        // The key is picked by the character's position modulo 5, so positions 0
                        // and 5 share the same key.
                        switch (pos % 5) {
                            case 0:
                                key = 26;
                                break;
                            case 1:
                                key = 33;
                                break;
                            case 2:
                                key = 11;
                                break;
                            case 3:
                                key = 60;
                                break;
                            default:
                                key = 100;
                                break;
                        }
                        work[cursor] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        cursor = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    // Interning makes equal key strings share one String instance.
                    String value = new String(buffer).intern();
                    int mark = limit;
                    // step fixes the order of the passes. The first pass (step -1) fills index 0
                    // and sets next to 0. The second fills index 1 and sets next to 1. The third
                    // fills index 2 and only then assigns the complete array to a.
                    switch (step) {
                        case 0:
                            target[index] = value;
                            target = strings;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            a = strings;
                            break decode;
                        default:
                            target[index] = value;
                            target = strings;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }
}
