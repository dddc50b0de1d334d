/*
 * Registers ImageView properties with a PropertyReader. From API 16 a Boolean property is
 * registered through a MethodAccessor that names three methods from the string table. On every API
 * level a Drawable property is registered and hooked. Its values go through a session-based
 * converter and are read and written by a ViewPropertyAdapter. The returned hook is then
 * registered once more under another name with the Drawable type.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

public class ImageViewBindings {
    static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // Uses the same position-cycling XOR as the other string tables, but with this class's
            // own five keys.
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 56;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public static void bind(PropertyReader propertyReader, ViewUtils viewUtils) {
        // Devices below API 16 get no Boolean property registered at all.
        if (Build.VERSION.SDK_INT >= 16) {
            propertyReader.register(ViewHook.create(STRINGS[3], Flags.SIMPLE, ValueTypes.of(Boolean.class), MethodAccessor.forProperty(ImageView.class, Boolean.TYPE, STRINGS[2], STRINGS[7], STRINGS[1])));
        }
        // createSession is called twice here, once for the converter and once for the adapter.
        propertyReader.registerAndHook(ViewHook.create(STRINGS[8], ConverterFactory.CONVERTED, ConverterFactory.forSession(viewUtils.createSession()), new ViewPropertyAdapter(viewUtils.createSession(), MethodAccessor.forProperty(ImageView.class, Drawable.class, STRINGS[0], STRINGS[6], STRINGS[5])))).register(propertyReader, STRINGS[4], Drawable.class);
    }
}
