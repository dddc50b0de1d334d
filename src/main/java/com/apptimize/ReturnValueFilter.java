/*
 * Takes the hooked Method and two objects, and returns the value to use instead.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Filters the value a hooked method returns.
interface ReturnValueFilter {
    Object filter(Method method, Object returnedObject, Object input);
}
