/*
 * Static helpers that turn a stream, a string or a set into bytes, feed bytes into a checksum, and
 * offer an event hook with an empty body.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.Checksum;

import lombok.SneakyThrows;

final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * SneakyThrows lets an IOException from read escape without a throws clause, so callers get it
     * as an unchecked exception.
     */
    @SneakyThrows(IOException.class)
    static byte[] toBytes(InputStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read returns -1. The stream is not closed here, so the
        // caller must close it.
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // Sorted, so that equal sets give equal bytes.
    static byte[] toBytes(Set<?> items) {
        // The items must be comparable with one another, because a mixed set or one holding null
        // makes TreeSet throw. For example, {b, a} becomes the UTF-8 bytes of "[a, b]".
        return new TreeSet<Object>(items).toString().getBytes(StandardCharsets.UTF_8);
    }

    static void update(Checksum checksum, byte[] bytes) {
        // Feeds the whole array into the checksum, from index 0 through its full length.
        checksum.update(bytes, 0, bytes.length);
    }

    // No stream listener is attached in this build.
    static void track(TimedEvent<?, ?> event) {
    }
}
