/*
 * Single-method contract that decides, for each String-keyed map entry, whether it is accepted.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
