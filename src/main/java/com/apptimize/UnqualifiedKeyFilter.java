/*
 * Accepts a map entry only when the SYSTEM scope finds no unqualified key for that entry's key.
 */
package com.apptimize;

import java.util.Map;

final class UnqualifiedKeyFilter implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> stringObjectEntry) {
        return AttributeScope.SYSTEM.getUnqualifiedKey(stringObjectEntry.getKey()) == null;
    }
}
