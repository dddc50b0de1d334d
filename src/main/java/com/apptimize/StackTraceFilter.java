/*
 * filter cleans a stack trace passed as input: a null input, or anything that is not a
 * StackTraceElement[], comes back unchanged. Otherwise the frames are copied into a list, unwanted
 * native frames are removed in one pass, and a new array is returned. The class-name prefixes the
 * rules compare against, and the log text for a wrong input type, come from the a table built in
 * the static block.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class StackTraceFilter implements ReturnValueFilter {

    private StackTraceFilter() {}

    // Package-level entry to the private constructor.
    StackTraceFilter(AccessMarker marker) {
        // Lets code in the package create the filter; the AccessMarker argument only selects this
        // constructor.
        this();
    }

    @Override
    public Object filter(Method method, Object returnedObject, Object input) {
        // Read once, so every decision in this call uses the same value.
        int flag = Flags.state;
        if (input == null) {
            return input;
        }

        if (!(input instanceof StackTraceElement[])) {
            Log2.error(Apptimize.tag, a[1] + input.getClass().getName());
            return input;
        }

        StackTraceElement[] stackTraceArray = (StackTraceElement[]) input;
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and its
        // iterator cannot remove.
        List<StackTraceElement> originalStackTrace = new ArrayList<>();
        originalStackTrace.addAll(Arrays.asList(stackTraceArray));

        // prev is the last frame kept, so each frame is compared with its nearest kept
        // predecessor; the first frame is never removed.
        StackTraceElement prev = null;
        Iterator<StackTraceElement> itr = originalStackTrace.iterator();
        while (itr.hasNext()) {
            StackTraceElement current = itr.next();

            if (prev != null) {

                // Remove a native frame that repeats the method of the non-native frame before it
                if (!prev.isNativeMethod() &&
                        current.isNativeMethod() &&
                        prev.getClassName().equals(current.getClassName()) &&
                        prev.getMethodName().equals(current.getMethodName())) {

                    // For example, Foo.bar followed by a native Foo.bar removes the native frame,
                    // while a native Foo.baz after Foo.bar is not removed by this rule.
                    itr.remove();
                    if (flag == 0) {
                        // continue skips the prev update, so a removed frame never becomes prev.
                        continue;
                    }
                }

                // Remove a native frame after a frame with the a[0] class prefix, unless it has the a[2] prefix
                if (prev.getClassName().startsWith(a[0]) &&
                        current.isNativeMethod() &&
                        !current.getClassName().startsWith(a[2])) {
                    // Because prev stays on the a[0] frame after each removal, a run of several
                    // native frames behind it is removed entirely.
                    itr.remove();
                    if (flag == 0) {
                        continue;
                    }
                }
            }
            prev = current;
            // With any Flags.state other than 0, the scan ends at the first frame that reaches
            // this point.
            if (flag != 0) {
                break;
            }
        }

        // toArray fills the array made to size, whose length equals the number of frames kept.
        StackTraceElement[] cleanedStackTrace = new StackTraceElement[originalStackTrace.size()];
        cleanedStackTrace = originalStackTrace.toArray(cleanedStackTrace);
        return cleanedStackTrace;
    }

    /**
     * Three strings: two class-name prefixes and one log text.
     */
    private static final String[] a;

    // Decodes the XOR-masked string table.
    static {
        // Three passes fill the slots in order: next = -1 fills slot 0, step 0 fills slot 1, and
        // step 1 fills slot 2 and publishes the table to a.
        String[] strings = new String[3];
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
                        // A character's key depends only on pos % 5; for example, positions 2 and
                        // 7 share a key.
                        switch (pos % 5) {
                            case 0:
                                key = 53;
                                break;
                            case 1:
                                key = 43;
                                break;
                            case 2:
                                key = 71;
                                break;
                            case 3:
                                key = 32;
                                break;
                            default:
                                key = 116;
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
                // When every character is done, the interned String goes into the current slot and
                // the switch moves on to the next input.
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
