/*
 * Matches by name alone among public methods, inherited ones included, so any overload counts and
 * "toString" matches every object.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Whether an object's class has a public method of the given name.
class MethodLookup {
    static boolean matches(Object target, String methodName) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }
}
