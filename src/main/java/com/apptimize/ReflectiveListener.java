package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link ImageLifecycle} that holds methods which can be invoked by name on
 * a given target object through reflection.
 */
class ReflectiveListener implements ImageLifecycle {

    private Object target;
    private Map<String, Method> methods;
    private static final String[] strings = decode(new String[] {"", ""});

    /**
     * Creates a new {@link ReflectiveListener} to invoke the given map of {@link Method}s
     * on the given {@code target}.
     */
    public ReflectiveListener(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = Collections.unmodifiableMap(new HashMap<String, Method>(methods));
    }

    // Each character is XORed with a repeating five value mask.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int k = 0;
            if (chars.length > 0) do {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    default:
                        mask = 123;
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
    public long getChecksum() {
        return 0;
    }

    @Override public void onResume() { }
    @Override public void onStop() { }
    @Override public void onStart()    { }

    void invokeMethod(String methodName, Object[] args) {
        try {
            methods.get(methodName).invoke(target, args);
        } catch (IllegalAccessException e) {
            Log2.debug(SettingsStore2.tag, strings[0], e);
        } catch (InvocationTargetException e) {
            Log2.debug(SettingsStore2.tag, strings[1], e);
        }
    }
}
