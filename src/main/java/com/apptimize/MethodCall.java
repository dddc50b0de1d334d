/*
 * Keeps a method name and its argument array together. The array is stored as passed, so later
 * changes by the caller show through getArgs.
 */
package com.apptimize;

class MethodCall {
    private String name;
    private Object[] args;

    public MethodCall(final String name, final Object[] args) {
        super();
        this.name = name;
        this.args = args;
    }

    static String getName(final MethodCall call) {
        return call.name;
    }

    static Object[] getArgs(final MethodCall call) {
        return call.args;
    }
}
