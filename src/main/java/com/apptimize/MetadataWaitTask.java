/*
 * Blocks the calling thread for a bounded time while Apptimize.metadataLatch is still open, then
 * warns if it is still open. In multiprocess mode it waits on the latch for up to the configured
 * metadata timeout, capped at 5000 ms, and logs entries of the string table a around the wait.
 * Whether a missed wait goes on to the final check depends on Apptimize.flowFlag, which is read
 * once at the start. Outside multiprocess mode it never waits; it only warns when a timeout is set
 * and the latch is still open.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

final class MetadataWaitTask implements Runnable
{
    /**
     * The update that asked for this wait; its message is logged when the wait ends with the latch
     * still open.
     */
    final UpdateTrigger reason;
    final ApptimizeOptions options;
    private static final String[] a;

    // Decodes the XOR-masked string table.
    static
    {
        String[] strings = new String[8];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int next = -1;
        // Each pass of decode turns one string around and stores it at index, and the switch on
        // step then picks the next slot, so slots 0 to 7 fill in order. Only the final case
        // publishes the array to a.
        decode: while (true) {
            int step = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int cursor = pos;
                    while (true) {
                        char c = work[cursor];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 123;
                                break;
                            case 1:
                                key = 84;
                                break;
                            case 2:
                                key = 58;
                                break;
                            case 3:
                                key = 54;
                                break;
                            default:
                                key = 17;
                                break;
                        }
                        work[cursor] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        cursor = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int mark = limit;
                    switch (step) {
                        case 0:
                            target[index] = value;
                            target = strings;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = strings;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = strings;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = strings;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = strings;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = strings;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            a = strings;
                            break decode;
                        default:
                            target[index] = value;
                            target = strings;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    MetadataWaitTask(ApptimizeOptions options, UpdateTrigger reason)
    {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run()
    {
        // Read once, so the log choice, the early return and the tail check all see the same value
        // even if the field changes during the wait.
        boolean flag = Apptimize.flowFlag;
        // Only a process that ran MultiprocessState.init waits here; other processes go straight
        // to the timeout check at the end.
        if (MultiprocessState.get().isActive())
        {
            try
            {
                Long waitTime = options.getUpdateMetaDataTimeout();
                if (waitTime != null)
                {
                    // A timeout out of range falls back to the cap: 0 or -5 becomes 5000 and 12000
                    // becomes 5000, while 300 stays 300 and 5000 itself is kept. A null timeout
                    // skips the wait and its logs entirely.
                    if (waitTime <= 0 || waitTime > 5000L) {
                        Log2.warn(Apptimize.tag, a[4] + waitTime + a[0] + 5000L);
                        waitTime = 5000L;
                    }
                    Log2.info(Apptimize.tag, a[3] + waitTime + a[6] + System.currentTimeMillis());
                    // Returns as soon as the latch reaches zero. Its boolean result is not used,
                    // because the latch count is checked again after the try block.
                    Apptimize.metadataLatch.await(waitTime, TimeUnit.MILLISECONDS);
                    Log2.info(Apptimize.tag, a[7] + System.currentTimeMillis());
                }
                // Logged when there was no timeout to wait on, and also whenever flowFlag is set,
                // even after a wait.
                if (waitTime == null || flag)
                {
                    Log2.info(Apptimize.tag, a[2]);
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt status that the throw cleared, so code higher up the
                // thread still sees the interrupt. The task then goes on to the latch check
                // instead of ending.
                Thread.currentThread().interrupt();
                Log2.error(Apptimize.tag, a[5], e);
            }
            // A count of zero means the metadata arrived, either before or during the wait, and
            // nothing more is reported.
            if (Apptimize.metadataLatch.getCount() <= 0)
            {
                return;
            }
            Log2.warn(Apptimize.tag, reason.getMessage());
            // Without flowFlag, a missed wait ends here after one warning. With flowFlag, control
            // falls through to the tail check and may warn a second time.
            if (!flag)
            {
                return;
            }
        }
        // Reached outside multiprocess mode, or after a missed wait when flowFlag is set. With no
        // timeout configured there is nothing to report.
        if (options.getUpdateMetaDataTimeout() == null)
        {
            return;
        }
        // Only report while the latch is still open
        if (Apptimize.metadataLatch.getCount() > 0)
        {
            Log2.warn(Apptimize.tag, a[1]);
        }
    }
}
