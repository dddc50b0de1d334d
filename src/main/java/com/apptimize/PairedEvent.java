/*
 * Holds a trigger with two string values: the JSON constructor reads them and writeFields writes
 * them, with serialize delegating to writeFields. Keys and toString fragments come from a decoded
 * string table, and the read keys and the write keys use different indexes in that table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trigger holding two string values, read from and written to JSON.
 */
public class PairedEvent extends ExperimentTrigger {
    private final String first;
    private final String second;
    private static final String[] strings = decode(new String[] {"", "", "", "", "", "", "", ""});

    public PairedEvent(String first, String second) {
        // A direct construction has no JSON, so the superclass receives null.
        super(null);
        this.first = first;
        this.second = second;
    }

    /**
     * Create a PairedEvent specification from a JSON trigger description.
     */
    public PairedEvent(JSONObject json) throws JSONException {
        super(json);
        if (json != null) {
            // getString throws JSONException when a key is missing, so both keys are required
            // before FlowState.flag is checked.
            String firstValue = json.getString(strings[3]);
            String secondValue = json.getString(strings[2]);
            boolean cleared = FlowState.flag;
            // When FlowState.flag is set, both values are stored as null even though the JSON
            // lookups succeeded.
            first = cleared ? null : firstValue;
            second = cleared ? null : secondValue;
        } else {
            first = null;
            second = null;
        }
    }

    // Each character is XORed with a repeating five value mask.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int k = 0;
            // The guard skips the loop for an empty string, and the mask is chosen by position
            // modulo 5, so index 6 uses the second value (71).
            if (chars.length > 0) do {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
                k++;
            } while (k < chars.length);
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        json.put(strings[1], first);
        json.put(strings[0], second);
    }

    @Override
    public void serialize(JSONObject json) throws JSONException {
        writeFields(json);
    }

    @Override
    public String getFirst() {
        return first;
    }

    @Override
    public String getSecond() {
        return second;
    }

    /**
     * Returns string representation of PairedEvent useful
     * for debugging.
     */
    @Override
    public String toString() {
        boolean previous = FlowState.flag;
        prepare();
        // second is rendered before first, and a null value is replaced by a table fragment.
        String s = super.toString() + strings[6] + (second == null ? strings[4] : second) + strings[5]
                + (first == null ? strings[7] : first);
        // When Log2.flag is set, calling toString flips FlowState.flag, which changes what later
        // JSON constructors store.
        if (Log2.flag) {
            FlowState.flag = !previous;
        }
        return s;
    }
}
