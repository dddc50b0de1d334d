/*
 * An abstract unit of work with two steps, prepare and execute. Only execute declares IOException,
 * and TAG holds the simple class name.
 */
package com.apptimize;

import java.io.IOException;

public abstract class Operation
{
    static final String TAG;

    public abstract void prepare();

    public abstract void execute() throws IOException;

    static {
        TAG = Operation.class.getSimpleName();
    }
}
