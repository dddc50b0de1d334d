/*
 * Locates and loads persisted SDK state. getStorageFile puts the file in the app's private files
 * directory, named by this class's simple name followed by a decoded suffix. loadState runs a
 * LoadStateTask on the serial executor through runAndWait. It then returns whatever SyncRecord the
 * task placed in the shared reference.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils {
    private static final String FILE_NAME;

    // Decodes the obfuscated file name.
    static {
        char[] chars = "".toCharArray();
        // The suffix is decoded once, with the same five-key XOR cycle by position used for the
        // string tables.
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        FILE_NAME = new String(chars).intern();
    }

    public static File getStorageFile(Context context) {
        // The name uses getSimpleName at runtime, so renaming this class changes the file path and
        // earlier saved state would no longer be found.
        return new File(context.getFilesDir(), StorageUtils.class.getSimpleName() + FILE_NAME);
    }

    public static SyncRecord loadState(Context context, AppContext appContext) {
        // The reference starts as null, so null is returned if the task stores nothing.
        AtomicReference atomicReference = new AtomicReference<>(null);
        appContext.serialExecutor().runAndWait(new LoadStateTask(context, atomicReference));
        return (SyncRecord) atomicReference.get();
    }
}
