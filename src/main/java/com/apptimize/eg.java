/*
 * Declares an interface with two boolean-returning overloads and one method receiving a reflected
 * Method.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface eg
{
    boolean a();

    boolean a(boolean inCurrentExecution);

    void a(Method method, int typeIndex, boolean onCurrentActivityName);
}
