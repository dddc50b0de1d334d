/*
 * A public interface that declares no methods, so implementing it costs nothing.
 */
package com.apptimize;

public interface ActivityStateProvider {
}
