package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link Base64OutputStream} will write data to another
 * <tt>OutputStream</tt>, given in the constructor, and
 * encode/decode to/from Base64 notation on the fly.
 */
public class Base64OutputStream extends FilterOutputStream {
    private static final String[] STRINGS = {
        decode(""),
        decode("")
    };

    private boolean encode;
    private int position;
    private byte[] buffer;
    private int bufferLength;
    private int lineLength;
    private boolean breakLines;
    private byte[] b4; // Scratch used in a few places
    private boolean suspendEncoding;
    private int options; // Record for later
    private byte[] decodabet;

    /**
     * Constructs a {@link Base64OutputStream}; bit 1 of the options selects encoding,
     * bit 8 selects line breaks.
     *
     * @param out the <tt>OutputStream</tt> to which data will be written.
     * @param options Specified options.
     */
    public Base64OutputStream(OutputStream out, int options) {
      super(out);
      this.breakLines = (options & 8) != 0;
      this.encode = (options & Base64.ENCODE) != 0;
      this.bufferLength = encode ? 3 : 4;
      this.buffer = new byte[bufferLength];
      this.position = 0;
      this.lineLength = 0;
      this.suspendEncoding = false;
      this.b4 = new byte[4];
      this.options = options;
      this.decodabet = Base64.getDecodabet(options);
    }

    // Strings are stored masked with a rotating five-value XOR key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 12;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Writes the byte to the output stream after converting to/from Base64 notation.
     * When encoding, bytes are buffered three at a time before the output stream actually
     * gets a write() call.
     * When decoding, bytes are buffered four at a time.
     *
     * @param theByte the byte to write
     * @throws IOException e
     */
    @Override
    public void write(int theByte)
    throws java.io.IOException {
        if (suspendEncoding) {
            this.out.write(theByte);
            return;
        } // end if: suspended

        // Encode?
        if (encode) {
            buffer[position++] = (byte) theByte;
            if (position < bufferLength) {
                return;
            } // end if: not enough to output yet

            out.write(Base64.encode3to4(b4, buffer, bufferLength, options));
            lineLength += 4;
            if (breakLines && lineLength >= 76) {
                out.write('\n');
                lineLength = 0;
            }
            // end if: end of line

            position = 0;
        } // end if: encoding

        // Else, decoding
        else if (decodabet[theByte & 0x7f] > -5) {
            buffer[position++] = (byte) theByte;
            if (position < bufferLength) {
                return;
            } // end if: not enough to output yet

            // Enough bits in; decode then output
            int len = Base64.decodeBlock(buffer, 0, b4, 0, options);
            out.write(b4, 0, len);
            position = 0;
        } else if (decodabet[theByte & 0x7f] != -5) {
            throw new IOException(STRINGS[0]);
        } // end else: not white space either
    } // end write


    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var>
     * bytes are written.
     *
     * @param theBytes array from which to read bytes
     * @param off      offset for array
     * @param len      max number of bytes to read into array
     * @throws IOException e
     */
    @Override
    public void write(byte[] theBytes, int off, int len)
    throws IOException {
        if (suspendEncoding) {
            this.out.write(theBytes, off, len);
            return;
        } // end if: suspended

        for (int i = 0; i < len; i++) {
            write(theBytes[off + i]);
        } // end for: each byte written

    }

    /**
        Writes any buffered bytes, padding them when encoding.
     */
    public void finish() throws IOException {
        if (position > 0) {
            if (encode) {
                out.write(Base64.encode3to4(b4, buffer, position, options));
            }
            else {
                throw new IOException(STRINGS[1]);
            } // end else: decoding
            position = 0;
        }

    }

    /**
     * Writes any pending bytes and closes the stream.
     * @throws IOException  io
     */
    @Override
    public void close() throws IOException
    {
        // 1. Ensure that pending characters are written
        finish();

        // 2. Actually close the stream
        // Base class both flushes and closes.
        super.close();

        buffer = null;
        out = null;
    } // end close
}
