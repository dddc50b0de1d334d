/*
 * Records the connection of a successful request in an AtomicReference that the creator shares, so
 * the creator can read it once the request is over. The not-modified and skipped outcomes do
 * nothing. A failure writes a log message under ApiClient's tag.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapDiffer {
    private static final String TAG;
    /**
     * Two snapshots of the same size. After the first diff they hold the latest frame and the
     * frame before it.
     */
    private ByteBuffer[] buffers;
    /**
     * Slot that the next copy overwrites. It flips between 0 and 1 after each copy, so the other
     * slot always keeps the previous frame.
     */
    private int currentIndex;
    private Rect bounds;

    public BitmapDiffer() {
        super();
        this.buffers = new ByteBuffer[2];
        this.currentIndex = 1;
        this.bounds = new Rect();
    }

    private void reset(final Bitmap bitmap) {
        // The byte count is rows times bytes per row. For example, 100 rows of 400 bytes need
        // 40,000 bytes in each buffer.
        final int size = bitmap.getHeight() * bitmap.getRowBytes();
        this.buffers[0] = ByteBuffer.allocate(size);
        this.buffers[1] = ByteBuffer.allocate(size);
        // Only slot 0 gets pixels here. Slot 1 is filled by the next diff, which is why
        // currentIndex goes back to 1.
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
        final int size = bitmap.getHeight() * bitmap.getRowBytes();
        // Take a 1080x1920 bitmap rotated to 1920x1080 at 4 bytes per pixel. 1920 rows of 4320
        // bytes and 1080 rows of 7680 bytes both give 8,294,400, so only hasSameSize sees the
        // change and forces a reset.
        if (this.buffers[0] == null || size != this.buffers[0].capacity() || !this.hasSameSize(bitmap)) {
            this.reset(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        bitmap.copyPixelsToBuffer(this.buffers[this.currentIndex]);
        this.buffers[this.currentIndex].rewind();
        this.currentIndex = 1 - this.currentIndex;
        // Bytes per pixel come from integer division. For example, 400 row bytes over 100 pixels
        // gives 4.
        final Rect changed = this.findChangedRect(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), bitmap.getRowBytes() / bitmap.getWidth());
        // The comparison advanced both buffers to their end, and the next copy writes from the
        // current position. Both buffers are therefore rewound for the next call.
        this.buffers[0].rewind();
        this.buffers[1].rewind();
        if (Log2.enabled) {
            Globals.enabled = !b;
        }
        return changed;
    }

    private Rect findChangedRect(final int width, final int height, final int rowBytes, final int bytesPerPixel) {
        final boolean b = Globals.enabled;
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;
        int index = 0;
        while (index < this.buffers[0].capacity()) {
            if (this.buffers[0].get() != this.buffers[1].get()) {
                // With 400 row bytes and 4 bytes per pixel, offset 1234 lies in row 3 (1234 / 400)
                // and at column 8 ((1234 % 400) / 4 = 34 / 4).
                final int x = index % rowBytes / bytesPerPixel;
                left = Math.min(x, left);
                right = Math.max(x, right);
                final int y = index / rowBytes;
                top = Math.min(y, top);
                bottom = Math.max(y, bottom);
            }
            ++index;
            if (b) {
                break;
            }
        }
        // When no byte differs, left stays at Integer.MAX_VALUE, above right, so identical frames
        // give null.
        if (left > right || top > bottom) {
            return null;
        }
        // Edges are exclusive, hence the +1. The min calls keep them inside the bitmap when
        // padding bytes at the end of a row map to columns past the width.
        final int bottomEdge = Math.min(height, bottom + 1);
        final int rightEdge = Math.min(width, right + 1);
        return new Rect(left, top, rightEdge, bottomEdge);
    }

    static {
        TAG = BitmapDiffer.class.getSimpleName();
    }
}
