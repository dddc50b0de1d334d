package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/* Reads the state file into a SyncRecord; a missing or unreadable file leaves the reference empty */
class LoadStateTask implements Runnable {
    private static final String TAG = LoadStateTask.class.getSimpleName();

    final Context context;
    final AtomicReference<SyncRecord> result;

    LoadStateTask(Context context, AtomicReference<SyncRecord> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        File file = StorageUtils.getStorageFile(context);
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            String text = new String(StreamUtils.toBytes(in), StandardCharsets.UTF_8);
            result.set(SyncRecord.fromJson(new JSONObject(text)));
        } catch (IOException | JSONException e) {
            Log2.warn(TAG, file.getPath(), e);
        }
    }
}
