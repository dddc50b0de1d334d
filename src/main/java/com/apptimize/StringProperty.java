/*
 * Supplies a condition value by reading the environment property named by listName, turning it
 * into a key with the evaluation context's base URL and encoding, and returning the matching entry
 * from the context's lists. It also writes listName into JSON when it is set, and has nothing to
 * reset.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class StringProperty extends ConditionSource {
    String listName;
    private static final String[] strings;

    public StringProperty(String value) {
        super(null);
        this.listName = value;
    }

    @Override
    public Object lookupValue(EvalContext evalCtx) {
        // Null or empty lists short-circuit to null without touching the environment property.
        if (evalCtx.getLists() != null &&
                !evalCtx.getLists().isEmpty()) {
            try {
                // The property value is cast to String, so a non-string property fails here with a
                // ClassCastException rather than being converted.
                String key =
                        TrackedItem.buildKey((String) evalCtx.getEnvironment()
                                .getProperties().get(listName),
                                evalCtx.getBaseUrl(), evalCtx.getEncoding()
                        );
                return evalCtx.getLists().get(key);
            } catch (MalformedURLException e) {
                Log2
                        .error(TrackedItem.className,
                                strings[1],
                                e);
            } catch (UnsupportedEncodingException e) {
                Log2
                        .error(TrackedItem.className,
                                strings[0],
                                e);
            }
        }
        return null;
    }

    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        // A null or empty name writes nothing, so the JSON carries the key only when listName has
        // content.
        if (listName != null &&
                "".compareTo(listName) != 0) {
            json.put(strings[2], listName);
        }
    }

    @Override
    public void onReset() {
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 42;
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
    }
}
