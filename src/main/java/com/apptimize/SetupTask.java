/*
 * run works in two phases. Under Apptimize.lock it decides whether setup may go on: an earlier
 * setup, a guard that says skip, or a process other than the main one each end it early; otherwise
 * it sets Apptimize.initialized. Then, under startLock only, it loads and validates properties,
 * resets the guard, starts the SDK, marks the guard active and applies the options.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

final class SetupTask implements Runnable
{
    SetupTask(ApptimizeOptions options, Context context, String appKey)
    {
        this.options = options;
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void run()
    {
        synchronized (Apptimize.lock)
        {
            // Only the first pass that succeeds gets beyond this point; later tasks log a[4] and
            // return.
            if (Apptimize.initialized)
            {
                Log2.info(Apptimize.tag, a[4]);
                return;
            }

            if (options.isMultiprocessModeEnabled()) {
                MultiprocessState.get().init(context);
            }

            if (Apptimize.callGuard == null)
            {
                Apptimize.callGuard = new SdkGuard();
            }

            // A new guard is enabled and not paused, so log returns false and setup goes on; a
            // closed or paused guard logs a[0] and stops setup with initialized still false.
            if (Apptimize.callGuard.log(ApptimizeOptions.LogLevel.INFO, Apptimize.tag, a[0]))
            {
                return;
            }

            Log2.setLogLevel(options.getLogLevel());

            if (options.isMultiprocessModeEnabled())
            {
                MultiprocessState.get().init(context);
            }

            // The process check is skipped in multiprocess mode unless the flag is set
            if (!options.isMultiprocessModeEnabled() || Apptimize.flowFlag)
            {
                // For example, with multiprocess mode off, a call from another process logs a[3]
                // and returns with initialized still false, so a later call from the main process
                // can still set up.
                if (!DeviceInfo.isMainProcess(context))
                {
                    Log2.warn(Apptimize.tag, a[3]);
                    return;
                }
            }

            Log.i(Apptimize.tag, a[1] + DeviceInfo.getSdkVersionString());

            // This is set before start runs, so a racing task returns at the initialized check,
            // and a ConfigException from start still leaves it true.
            Apptimize.initialized = true;
        }

        Apptimize.startLock.lock();
        try
        {
            if (Apptimize.callGuard != null)
            {
                Properties properties = Apptimize.loadProperties(context);
                // Validation comes before reset, so invalid properties leave the guard as it was;
                // if start throws instead, the guard has been reset and stays inactive.
                ExperimentRunner.validateProperties(properties);
                Apptimize.callGuard.reset();
                Apptimize.start(context, appKey, DeviceInfo.createDeviceState(context), options, properties);
                Apptimize.callGuard.setActive(true);

                Apptimize.applyOptions(options, UpdateTrigger.SETUP);
            }
        }
        catch (ConfigException exception)
        {
            Log.e(Apptimize.tag, a[2], exception);
        }
        finally
        {
            Apptimize.startLock.unlock();
        }
    }

    final String appKey;
    final Context context;
    final ApptimizeOptions options;
    /**
     * Five log strings, filled by the static initializer below before any method of the class can
     * read them.
     */
    private static final String[] a;

    // Decodes the XOR-masked string table.
    static
    {
        // Each pass of the labelled loop processes one string and stores it in the next slot: the
        // first pass (next = -1) fills slot 0, steps 0 to 3 fill slots 1 to 4, and step 3
        // publishes the table to a.
        String[] strings = new String[5];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            int step = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A one-character input is transformed first; longer inputs go to the end check first
            // and then alternate between transforming one character and checking.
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
                        // The key cycles with position: characters 0, 5 and 10 use the first key,
                        // characters 1, 6 and 11 the second, and so on through five keys.
                        switch (pos % 5) {
                            case 0:
                                key = 65;
                                break;
                            case 1:
                                key = 70;
                                break;
                            case 2:
                                key = 67;
                                break;
                            case 3:
                                key = 36;
                                break;
                            default:
                                key = 107;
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
                // Once pos reaches the length, the buffer becomes an interned String, and the
                // switch on step picks its slot and the next input.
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
}
