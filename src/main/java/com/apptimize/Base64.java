/*
 * Both directions go through transcode, which writes all input into a Base64OutputStream over a
 * byte buffer. Encoding passes ENCODE; decoding passes 0. The static tables are built once at
 * class load and shared.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// Standard Base64 (RFC 4648); Base64OutputStream streams through the block methods here.
public final class Base64 {
    static final int ENCODE = 1;
    private static final byte EQUALS_SIGN = (byte) '=';
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    // -5 marks white space, -1 the padding sign, -9 any other invalid byte.
    private static final byte[] DECODABET = new byte[128];

    static {
        // Fill with -9 first, then mark white space and padding, then the 64 letters, which
        // overwrite nothing marked before.
        java.util.Arrays.fill(DECODABET, (byte) -9);
        for (char c : new char[] {' ', '\t', '\n', '\r', '\f'}) {
            DECODABET[c] = -5;
        }
        DECODABET[EQUALS_SIGN] = -1;
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
    }

    private Base64() {
    }

    static byte[] getDecodabet(int options) {
        return DECODABET;
    }

    // Encodes the first numSigBytes (1-3) of src into b4, padding when fewer than three.
    static byte[] encode3to4(byte[] b4, byte[] src, int numSigBytes, int options) {
        // Example: "Man" packs to 0x4D616E, whose 6-bit groups 19, 22, 5 and 46 give TWFu; the
        // single byte "M" gives T, Q and two padding signs.
        int bits = (numSigBytes > 0 ? (src[0] & 0xff) << 16 : 0)
                | (numSigBytes > 1 ? (src[1] & 0xff) << 8 : 0)
                | (numSigBytes > 2 ? (src[2] & 0xff) : 0);
        for (int i = 0; i < 4; i++) {
            b4[i] = i <= numSigBytes ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3f] : EQUALS_SIGN;
        }
        return b4;
    }

    // Decodes four Base64 bytes at src[srcOff] into dest; returns the number of bytes written.
    static int decodeBlock(byte[] src, int srcOff, byte[] dest, int destOff, int options) {
        // Padding in the third byte means one output byte, padding in the fourth means two, and
        // otherwise three; groups past count are read as zero.
        int count = src[srcOff + 2] == EQUALS_SIGN ? 1 : src[srcOff + 3] == EQUALS_SIGN ? 2 : 3;
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            bits = (bits << 6) | (i <= count ? DECODABET[src[srcOff + i] & 0x7f] & 0x3f : 0);
        }
        for (int i = 0; i < count; i++) {
            dest[destOff + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return count;
    }

    public static String encode(byte[] data) {
        try {
            return new String(transcode(data, ENCODE));
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so encode declares none, while decode lets it
            // through.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decode(String data) throws IOException {
        return transcode(data.getBytes(), 0);
    }

    private static byte[] transcode(byte[] data, int options) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Base64OutputStream out = new Base64OutputStream(bytes, options);
        out.write(data, 0, data.length);
        out.close();
        return bytes.toByteArray();
    }
}
