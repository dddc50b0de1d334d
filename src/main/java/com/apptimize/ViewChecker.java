/*
 * Checks at construction whether a required class can be loaded and reports a missing-dependency
 * error if it cannot. It also offers a static test of whether a view matches a stored string
 * through MethodLookup.
 */
package com.apptimize;

import android.view.View;

public class ViewChecker {
    private static final String TAG = ViewChecker.class.getSimpleName();
    private static final String[] strings;


    /**
     * Runs on every construction; a successful lookup only logs, while ClassNotFoundException is
     * reported through the context's error reporter and not rethrown.
     */
    private static void checkDependency(AppContext sdkContext) {
        try {
            Class.forName(strings[1]);
            Log2.info(TAG, strings[0]);
        } catch (ClassNotFoundException e) {
            sdkContext.getErrorReporter().report(ErrorCode.MISSING_DEPENDENCY);
        }
    }

    public ViewChecker(AppContext sdkContext) {
        checkDependency(sdkContext);
    }

    public static boolean isViewMarked(View view) {
        return MethodLookup.matches(view, strings[2]);
    }

    /**
     * Uses the same per-index XOR scheme as the other classes, with this class's own five keys,
     * and interns the results.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 60;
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
