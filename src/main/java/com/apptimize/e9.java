package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

final class e9 implements Runnable
{
    e9(ApptimizeOptions options, Context context, String appKey)
    {
        this.options = options;
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void run()
    {
        synchronized (Apptimize.t)
        {
            if (Apptimize.g)
            {
                az.i(Apptimize.o, a[4]);
                return;
            }

            if (options.isMultiprocessModeEnabled()) {
                fw.a().a(context);
            }

            if (Apptimize.w == null)
            {
                Apptimize.w = new sn(context, options.isMultiprocessModeEnabled());
            }

            if (Apptimize.w.a(ApptimizeOptions.LogLevel.INFO, Apptimize.o, a[0]))
            {
                return;
            }

            az.a(options.getLogLevel());

            if (options.isMultiprocessModeEnabled())
            {
                Apptimize.c.e().a(context);
            }

            // The process check is skipped in multiprocess mode unless the flag is set
            if (!options.isMultiprocessModeEnabled() || Apptimize.r)
            {
                if (!jd.e(context))
                {
                    az.h(Apptimize.o, a[3]);
                    return;
                }
            }

            Log.i(Apptimize.o, a[1] + s6.b());

            Apptimize.g = true;
        }

        Apptimize.c.a();
        try
        {
            if (Apptimize.w != null)
            {
                Properties properties = Apptimize.access$500(context);
                l7.e(properties);
                Apptimize.access$600(context, properties);
                Apptimize.w.e();
                Apptimize.a(context, appKey, jd.c(context), options, properties);
                Apptimize.w.c();

                Apptimize.access$800(options, b.e);
            }
        }
        catch (bb exception)
        {
            Log.e(Apptimize.o, a[2], exception);
            System.exit(0);
        }
        finally
        {
            Apptimize.c.c();
        }
    }

    final String appKey;
    final Context context;
    final ApptimizeOptions options;
    private static final String[] a;

    // Decodes the XOR-masked string table.
    static
    {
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
            if (length <= 1) {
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
