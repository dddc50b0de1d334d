/*
 * Counts the arguments that are not null: countNonNull(null, "a", null) gives 1, and no arguments
 * at all give 0.
 */
package com.apptimize;

/* Small helpers for the parsed config */
class MapUtils {
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}
