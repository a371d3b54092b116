package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream over a byte array that can grow. readPos is the index of the next byte to return.
 */
class GrowableByteStream extends InputStream {
    int readPos = 0;
    byte[] buffer = null;

    public GrowableByteStream(byte[] buffer) {
        this.buffer = buffer;
    }

    public void appendBytes(byte[] buf, int off, int len) {
        // Grows the buffer to exactly len + readPos and keeps the existing bytes. With a 10-byte
        // buffer, readPos 4 and len 8, it becomes 12 bytes.
        if (len + readPos > buffer.length) {
            byte[] previous = new byte[buffer.length];
            System.arraycopy(buffer, 0, previous, 0, buffer.length);
            buffer = new byte[len + readPos];
            System.arraycopy(previous, 0, buffer, 0, previous.length);
        }

        System.arraycopy(buf, off, buffer, readPos, len);
    }

    public int read() {
        // trim off bytes we've already read if we've read enough
        if (readPos > 65536) {
            // Drops the consumed bytes once more than 65536 have been read, and resets readPos to
            // 0.
            byte[] shortenedBuffer = new byte[buffer.length - readPos];

            System.arraycopy(buffer, readPos, shortenedBuffer, 0,
                buffer.length - readPos);

            buffer = shortenedBuffer;
            readPos = 0;
        }

        // The mask gives 0–255, so a 0xFF byte cannot be mistaken for the -1 end marker.
        return readPos < buffer.length ? (buffer[readPos++] & 0xFF) : -1;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int i;
        int c = -1;

        // Stops at end of stream and returns the count copied, or -1 if already at end. A null b
        // just skips the bytes.
        for (i = 0; i < len; ++i) {
            c = read();

            if (c == -1) {
                break;
            }

            if (b != null) {
                b[off + i] = (byte)c;
            }
        }

        return (i == 0 && len > 0) ? -1 : i;
    }
}
