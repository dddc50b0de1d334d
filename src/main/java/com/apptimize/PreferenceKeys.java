/*
 * Translates preference keys: resolveKey returns the entry from MAPPINGS when there is one, and
 * otherwise the key unchanged. PREFIX and prefixKey build prefixed names during static
 * initialization.
 */
package com.apptimize;

import java.util.Map;

class PreferenceKeys {
    private final static String PREFIX;
    private final static String SHARED_KEY;

    private static String prefixKey(String key) {
        return PREFIX + key;
    }

    private static final Map<String, String> MAPPINGS;

    public static String resolveKey(String key) {
        String result;
        // A key that is absent and a key mapped to null both fall through and return the input.
        if ((result = MAPPINGS.get(key)) != null)
            return result;
        return key;
    }

    /**
     * Each char is XORed with a constant chosen by index mod 5; for example, index 6 gives 6 % 5 =
     * 1 and so uses 49.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        final int size = chars.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 7); break;
                case 1: chars[i] = (char) (chars[i] ^ 49); break;
                case 2: chars[i] = (char) (chars[i] ^ 119); break;
                case 3: chars[i] = (char) (chars[i] ^ 108); break;
                default: chars[i] = (char) (chars[i] ^ 111); break;
            }
        }

        return new String(chars).intern();
    }

    static {
        PREFIX = decodeString("");
        SHARED_KEY = prefixKey(decodeString(""));
        MAPPINGS = new PrefixMap();
    }

}
