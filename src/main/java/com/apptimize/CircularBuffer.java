/*
 * Fixed-size ring buffer that overwrites its oldest entry once full and returns contents oldest
 * first; drain reads and resets under the same instance lock.
 */
package com.apptimize;

import java.util.ArrayList;

public class CircularBuffer<T>
{
    private Object[] buffer;
    private boolean full = false;
    private int writeIndex = 0;

    public CircularBuffer(final int capacity)
    {
        buffer = new Object[capacity];
    }

    public synchronized void add(final T record)
    {
        buffer[writeIndex] = record;
        writeIndex++;
        if (writeIndex == buffer.length)
        {
            full = true;
            writeIndex = 0;
        }
    }

    public synchronized ArrayList<T> toList()
    {
        final ArrayList<T> partialOutput = new ArrayList<T>();
        // Full with writeIndex past zero puts the oldest entry at writeIndex: capacity 3 after
        // adding a, b, c, d holds [d, b, c] with writeIndex 1, so the loop yields b, c, wraps to 0
        // and stops, and the final add appends d.
        if(full && writeIndex != 0) {
            int x = writeIndex;
            while(x != writeIndex - 1) {
                if(x == buffer.length) {
                    x = 0;
                }
                if(x == writeIndex - 1) break;
                partialOutput.add((T) buffer[x]);
                ++x;
            }
            partialOutput.add((T) buffer[writeIndex - 1]);
        } else {
            // Otherwise array order is already oldest first: slots up to writeIndex when not full,
            // or the whole array when a wrap left writeIndex at 0.
            for(int x = 0, max = full ? buffer.length : writeIndex; x != max; ++x) {
                partialOutput.add((T) buffer[x]);
            }
        }
        return partialOutput;
    }

    /**
     * Slots are not cleared; only the indices hide old entries.
     */
    private synchronized void reset() {
        writeIndex = 0;
        full = false;
    }

    public synchronized ArrayList<T> drain() {
        final ArrayList<T> ret = toList();
        reset();
        return ret;
    }

}
