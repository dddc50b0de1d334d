/*
 * Parses a status line into an integer code and message text, accepting either of two prefixes
 * held in STRINGS before the code. Any format problem raises a ProtocolException, which parse
 * rethrows unchecked through sneakyThrow, so callers need no throws clause. toString rebuilds the
 * code and message.
 */
package com.apptimize;

import java.net.ProtocolException;

/**
 * A parsed status line: a three-digit code followed by an optional message.
 */
public final class StatusLine {
    private static final String[] STRINGS = new String[7];
    static {
        STRINGS[0] = decode("");
        STRINGS[1] = decode("");
        STRINGS[2] = decode("");
        STRINGS[3] = decode("");
        STRINGS[4] = decode("");
        STRINGS[5] = decode("");
        STRINGS[6] = decode("");
    }

    public final int code;
    public final String message;

    public StatusLine(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static StatusLine parse(String statusLine) {
        try {
            if (statusLine != null) {

                final int prefix;
                // The prefix in STRINGS[6] requires a space at index 8, so the code starts at
                // index 9; the prefix in STRINGS[4] puts the code at index 4.
                if (statusLine.startsWith(STRINGS[6])) {
                    if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                        throw new ProtocolException(STRINGS[1] + statusLine);
                    }
                    prefix = 9;
                } else if (statusLine.startsWith(STRINGS[4])) {
                    prefix = 4;
                } else {
                    throw new ProtocolException(STRINGS[0] + statusLine);
                }

                // Three characters must follow the prefix; with prefix 9, for example, the line
                // needs a length of 12 or more.
                if (statusLine.length() < prefix + 3) {
                    throw new ProtocolException(STRINGS[5] + statusLine);
                }
                final int code;
                try {
                    // Non-numeric characters in those three positions become a ProtocolException
                    // rather than a NumberFormatException.
                    code = Integer.parseInt(statusLine.substring(prefix, prefix + 3));
                } catch (NumberFormatException e) {
                    throw new ProtocolException(STRINGS[3] + statusLine);
                }

                String message = "";
                // Anything after the code must begin with a space, and the message is the rest
                // after it; a line that ends at the code gets an empty message, never null.
                if (statusLine.length() > prefix + 3) {
                    if (statusLine.charAt(prefix + 3) != ' ') {
                        throw new ProtocolException(STRINGS[2] + statusLine);
                    }
                    message = statusLine.substring(prefix + 4);
                }
                return new StatusLine(code, message);
            }

            // A null input yields null instead of an exception.
            return null;
        } catch (ProtocolException e) {
            // sneakyThrow never returns; writing throw here only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(code);
        // Parsed lines always have a non-null message, so a code-only line such as 200 prints as
        // 200 followed by a trailing space.
        if (message != null) {
            result.append(' ').append(message);
        }
        return result.toString();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // XOR-decodes an embedded string.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
