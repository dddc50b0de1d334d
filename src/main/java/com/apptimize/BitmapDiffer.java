package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapDiffer {
    private static final String TAG;
    private ByteBuffer[] buffers;
    private int currentIndex;
    private Rect bounds;

    public BitmapDiffer() {
        super();
        this.buffers = new ByteBuffer[2];
        this.currentIndex = 1;
        this.bounds = new Rect();
    }

    private void reset(final Bitmap bitmap) {
        final int n = bitmap.getHeight() * bitmap.getRowBytes();
        this.buffers[0] = ByteBuffer.allocate(n);
        this.buffers[1] = ByteBuffer.allocate(n);
        bitmap.copyPixelsToBuffer(this.buffers[0]);
        this.buffers[0].rewind();
        this.currentIndex = 1;
        this.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean hasSameSize(final Bitmap bitmap) {
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect.width() == this.bounds.width() && rect.height() == this.bounds.height();
    }

    // Returns the region that changed since the previous bitmap, the whole bitmap when
    // the size changed, or null when nothing changed.
    public Rect diff(final Bitmap bitmap) {
        final boolean b = Globals.enabled;
        final int n = bitmap.getHeight() * bitmap.getRowBytes();
        if (this.buffers[0] == null || n != this.buffers[0].capacity() || !this.hasSameSize(bitmap)) {
            this.reset(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        bitmap.copyPixelsToBuffer(this.buffers[this.currentIndex]);
        this.buffers[this.currentIndex].rewind();
        this.currentIndex = 1 - this.currentIndex;
        final Rect changed = this.findChangedRect(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), bitmap.getRowBytes() / bitmap.getWidth());
        this.buffers[0].rewind();
        this.buffers[1].rewind();
        if (Log2.enabled) {
            Globals.enabled = !b;
        }
        return changed;
    }

    private Rect findChangedRect(final int n, final int n2, final int n3, final int n4) {
        final boolean b = Globals.enabled;
        int n5 = Integer.MAX_VALUE;
        int n6 = Integer.MAX_VALUE;
        int n7 = 0;
        int n8 = 0;
        int n9 = 0;
        while (n9 < this.buffers[0].capacity()) {
            if (this.buffers[0].get() != this.buffers[1].get()) {
                final int n10 = n9 % n3 / n4;
                n5 = Math.min(n10, n5);
                n7 = Math.max(n10, n7);
                final int n11 = n9 / n3;
                n6 = Math.min(n11, n6);
                n8 = Math.max(n11, n8);
            }
            ++n9;
            if (b) {
                break;
            }
        }
        if (n5 > n7 || n6 > n8) {
            return null;
        }
        final int min = Math.min(n2, n8 + 1);
        final int min2 = Math.min(n, n7 + 1);
        return new Rect(n5, n6, min2, min);
    }

    static {
        TAG = BitmapDiffer.class.getSimpleName();
    }
}
