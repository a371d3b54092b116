package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SlidingWindowBuffer provides a byte buffer which act like a sliding window.
 */
public class SlidingWindowBuffer
{
    /**
     * The window size
     */
    int windowSize = 0;

    /**
     * The byte buffer
     */
    byte[] buffer;

    /**
     * The position in the buffer
     */
    int pos;

    /**
     * The start position in the buffer
     */
    int start;

    /**
     * The output stream
     */
    OutputStream output;

    /**
     * Set the window size
     */
    public void setWindowSize(int size)
    {
        // The buffer is reused when the size is unchanged. Either way, positions restart at 0.
        if (buffer == null || this.windowSize != size) {
            buffer = new byte[size];
        }

        this.windowSize = size;
        pos = 0;
        start = 0;
    }

    /**
     * Set the output stream
     * @param stream The output stream
     */
    public void setOutput(OutputStream stream)
        throws IOException
    {
        close();
        output = stream;
    }

    /**
     * Close the buffer
     */
    public void close()
        throws IOException
    {
        flush();
        output = null;
    }

    /**
     * Reset the positions
     */
    public void resetPositions(boolean flush)
    {
        // With flush true, the positions are left unchanged.
        if (!flush) {
            start = 0;
            pos = 0;
        }
    }

    /**
     * Flush the buffer
     */
    public void flush()
        throws IOException
    {
        // Writes the bytes from start up to pos. When the window is full, pos wraps to 0, but the
        // old bytes stay in place for later copies.
        int pending = pos - start;
        if (pending == 0)
            return;

        output.write(buffer, start, pending);
        if (pos >= windowSize) {
            pos = 0;
        }
        start = pos;
    }

    /**
     * Copies bytes from the already decoded section
     *
     * @param dist The distance of the decoded data
     * @param len The number of bytes to be copied
     */
    public void copyMatch(int dist, int len)
        throws IOException
    {
        // dist 0 means the byte just written: at pos 5, dist 0 reads from 4. Negative positions
        // wrap to the end of the window.
        int src = pos - dist - 1;
        if (src < 0) {
            src += windowSize;
        }

        // Copying one byte at a time lets the source overlap the new bytes. So dist 0 with len 4
        // repeats the last byte four times.
        for (; len != 0; len--) {
            if (src >= windowSize) {
                src = 0;
            }
            buffer[pos++] = buffer[src++];
            // Flushing at the window end keeps the pending bytes within the buffer.
            if (pos >= windowSize) {
                flush();
            }
        }
    }

    /**
     * Put the byte into buffer
     * @param value The byte value
     */
    public void putByte(byte value)
        throws IOException
    {
        buffer[pos++] = value;
        if (pos >= windowSize) {
            flush();
        }
    }

    /**
     * Get the stored byte
     * @param index The byte index
     */
    public byte getByte(int index)
    {
        // Uses the same distance rule as copyMatch, so index 0 is the most recent byte.
        int i = pos - index - 1;
        if (i < 0) {
            i += windowSize;
        }
        return buffer[i];
    }
}
