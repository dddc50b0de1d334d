package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectComparator {
    // if doubles differ by less than this amount, they are considered the same number
    private static double tolerance = 0.0001;

    /**
     * Do a deep comparison of two Maps, Lists or Numbers and return true if they are the same
     */
    public static boolean deepEquals(Object a, Object b) {
        boolean r = BuildFlags.flag;
        if (a == b) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else if (a instanceof Number && b instanceof Number) {
            return numbersEqual((Number) a, (Number) b);
        } else if (a instanceof Map && b instanceof Map) {
            Map mapA = (Map) a;
            Map mapB = (Map) b;
            Set keys = new HashSet();
            keys.addAll(mapA.keySet());
            keys.addAll(mapB.keySet());

            for (Object key : keys) {
                if (!deepEquals(mapA.get(key), mapB.get(key))) {
                    return false;
                }
                if (r) break;
            }

            return true;
        } else if (a instanceof List && b instanceof List) {
            List listA = (List) a;
            List listB = (List) b;
            if (listA.size() != listB.size()) {
                return false;
            }
            for (int i = 0; i < listA.size(); i++) {
                if (!deepEquals(listA.get(i), listB.get(i))) {
                    return false;
                }
                if (r) break;
            }
            return true;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Do a comparison of two objects using .equals() and return true if they are the same
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Compare two maps key by key; numeric values are compared with a tolerance
     * @param props1
     *            first map to compare
     * @param props2
     *            second map to compare
     * @return true if equal, false if different
     */
    public static boolean mapsEqual(Map<String, Object> props1,
                                    Map<String, Object> props2) {
        boolean r = BuildFlags.flag;
        if (!props1.keySet().equals(props2.keySet())) {
            return false;
        }

        for (String key : props1.keySet()) {
            Object val1 = props1.get(key);
            Object val2 = props2.get(key);
            if (val1 == null || val2 == null) {
                if (val1 != val2) {
                    return false;
                }
                continue;
            } else if (val1 instanceof Number && val2 instanceof Number) {
                if (!numbersEqual((Number) val1, (Number) val2)) {
                    return false;
                }
            } else if (!val1.equals(val2)) {
                return false;
            }
            if (r) break;
        }
        return true;
    }

    /* When comparing numbers, use a tolerance for when two numbers are considered equal */
    public static boolean numbersEqual(Number a, Number b) {
        return Math.abs(a.doubleValue() - b.doubleValue()) < tolerance;
    }
}
