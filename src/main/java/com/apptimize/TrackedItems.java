/*
 * Exposes two TrackedItem lists, getPending and getItems. The interface sets no rule on how the
 * two lists relate.
 */
package com.apptimize;

import java.util.List;

public interface TrackedItems
{
    List<TrackedItem> getPending();

    List<TrackedItem> getItems();
}
