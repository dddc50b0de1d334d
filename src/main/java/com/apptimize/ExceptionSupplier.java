/*
 * A supplier whose call returns an exception of type E.
 */
package com.apptimize;

interface ExceptionSupplier<E extends Exception> {
    E call();
}
