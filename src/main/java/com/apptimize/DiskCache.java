/*
 * Stores image bytes in files named after their URI, in a subdirectory of the app cache dir.
 * markInUse records names during this instance's life and prune deletes every other file, so all
 * URIs to keep must be marked first. All methods lock the instance.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

// Image bytes by URI in the app's cache dir; prune() drops the files no request used in this process.
class DiskCache {
    private final ViewUtils owner;
    private final Set<String> inUse = new HashSet<String>();

    DiskCache(ViewUtils owner) {
        this.owner = owner;
    }

    private File directory() {
        File directory = new File(owner.context.getCacheDir(), DiskCache.class.getSimpleName());
        // Recreated if missing on every access, since the system may clear the cache dir.
        directory.mkdirs();
        return directory;
    }

    private static String nameFor(URI uri) {
        // A name-based UUID of the URI string, so the same URI maps to the same file in every run.
        return UUID.nameUUIDFromBytes(StreamUtils.toBytes(uri.toString())).toString();
    }

    private File fileFor(URI uri) {
        return new File(directory(), nameFor(uri));
    }

    synchronized void markInUse(URI uri) {
        inUse.add(nameFor(uri));
    }

    synchronized void store(URI uri, byte[] data) {
        try {
            Files.write(fileFor(uri).toPath(), data);
        } catch (IOException e) {
            // Write failures are only logged; a later load then misses and returns null.
            Log2.warn(ViewUtils.TAG, uri.toString(), e);
        }
    }

    synchronized byte[] load(URI uri) {
        File file = fileFor(uri);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Log2.warn(ViewUtils.TAG, uri.toString(), e);
            return null;
        }
    }

    synchronized void prune() {
        File[] files = directory().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!inUse.contains(file.getName())) {
                file.delete();
            }
        }
    }
}
