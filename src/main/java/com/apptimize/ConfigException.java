/*
 * Unchecked, so property parsing can throw it without declaring it.
 */
package com.apptimize;

// A bad setting in the SDK's properties.
public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }
}
