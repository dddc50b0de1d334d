package com.apptimize;

import java.lang.reflect.Method;

// Filters the value a hooked method returns.
interface c8 {
    Object a(Method method, Object returnedObject, Object input);
}
