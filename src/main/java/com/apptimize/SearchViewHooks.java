/*
 * Registers one string-valued property hook for SearchView with a PropertyReader on API level 16
 * and above. The hook pairs a StringCharSequenceAdapter with a MethodAccessor on SearchView taking
 * a CharSequence, and registerAndHook both records it and hooks the setter.
 */
package com.apptimize;

import android.os.Build;
import android.widget.SearchView;

public class SearchViewHooks {

    private static final String[] strings;

    static {
        String[] messages = new String[2];

        messages[0] = decode("");
        messages[1] = decode("");

        strings = messages;
    }

    /**
     * XORs each char with a key cycling through five values by index mod 5 and interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    public static void install(PropertyReader reader) {
        // Below API 16 this class registers nothing, so lookups on a SearchView can only find
        // hooks registered for its superclasses.
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }

        reader.registerAndHook(ViewHook.create(strings[0], Flags.hookMode, new StringCharSequenceAdapter(),
                MethodAccessor.of(SearchView.class, CharSequence.class, strings[1])));
    }
}
