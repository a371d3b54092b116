/*
 * Reads little-endian bit fields from a byte array that is fed in chunks. Bits move from the array
 * into the int accumulator bitBuffer, lowest bit first, and bitCount tracks how many of them are
 * valid. peekBits fills the accumulator, skipBits and readBits drain it, alignToByte drops bits of
 * a partial byte, and readBytes hands out whole buffered bytes before copying straight from the
 * array. setInput appends new data to any unread bytes and, for an odd length, moves one byte into
 * the accumulator first.
 */
package NorriTix;

public class BitBuffer {
    // input buffer
    private byte[] buffer;
    private int readPos = 0;
    private int limit = 0;

    private int bitBuffer = 0;
    private int bitCount = 0;

    // Returns the next n bits (LSB first, first byte first) without consuming them,
    // or -1 if that many bits are not available.
    public int peekBits(int n)
    {
        // Only one refill happens per call: two bytes when at least two remain, or one byte when
        // only the last one remains.
        if (bitCount < n)
        {
            if (readPos == limit)
            {
                return -1;
            }
            else if (readPos == limit - 1)
            {
                if (bitCount + 8 < n) return -1;
                else
                {
                    bitBuffer |= (buffer[readPos++] & 0xFF) << bitCount;
                    bitCount += 8;
                }
            }
            else
            {
                // Example: with bitCount 3 and next bytes 0x34 and 0x12, the value 0x1234 is
                // shifted left by 3 and ORed above the three held bits, giving bitCount 19.
                bitBuffer |= (((buffer[readPos++] & 0xFF) | (buffer[readPos++] & 0xFF) << 8) << bitCount);
                bitCount += 16;
            }
        }
        // the return value might have 32 bits set, which makes it a negative value. -1 is used to
        // indicate an error. So we must clear the high bits.
        return  bitBuffer & ((1 << n) - 1);
    }

    public void skipBits(int n)
    {
        // No check is made that n bits are held, so callers peek first, as readBits and
        // tryReadBits do.
        bitBuffer >>=  n ;
        bitCount -= n;
    }
    public int readBits(int n) throws ArchiveException
    {
        // Bits are consumed only when the peek succeeded, so a -1 result leaves the position
        // unchanged.
        int tmp = peekBits(n);
        if (tmp != -1)
        {
            skipBits(n);
        }
        return tmp;
    }

    public int tryReadBits(int n)
    {
        int tmp = peekBits(n);
        if (tmp != -1)
        {
            skipBits(n);
        }
        return tmp;
    }

    public int getBitCount()
    {
        return bitCount;
    }

    public int remainingBytes()
    {
        // Counts unread array bytes plus whole bytes still held in the accumulator; a partial byte
        // is not counted.
        return (limit - readPos) + (bitCount >> 3);
    }

    public void alignToByte()
    {
        // Example: with bitCount 13 the low 5 bits are shifted out, and the mask leaves bitCount
        // at 8.
        bitBuffer >>= (bitCount & 7);
        bitCount &= 0xFFF8;
    }

    public boolean isAtEnd()
    {
        return (readPos == limit);
    }

    public int readBytes(byte[] outbuffer, int offset, int length)
    {
        // Bytes already in the accumulator are returned first, one per recursive call, so the
        // output keeps stream order.
        if (bitCount > 0 && length > 0)
        {
            outbuffer[offset++] = (byte)(bitBuffer);
            bitBuffer >>=  8;
            bitCount -= 8;
            length--;
            return length > 0 ? 1 + readBytes(outbuffer, offset, length) : 1;
        }
        if (length == 0) return 0;

        int len = limit - readPos;
        if (length > len) length = len;
        System.arraycopy(buffer, readPos, outbuffer, offset, length);
        readPos += length;
        // If an odd number of array bytes remains, one of them is moved into the accumulator, as
        // setInput does.
        if (((readPos - limit) & 1) != 0)
        {
            bitBuffer = (int)(buffer[readPos++]) & 0xFF;
            bitCount = 8;
        }
        return length;
    }

    public void setInput(byte[] buffer, int offset, int length) throws ArchiveException
    {
        // Unread bytes are kept in front of the new data in a fresh array; for 3 unread and 5 new
        // bytes it holds 8, and the range check below applies to that merged array.
        if (readPos < limit)
        {
            byte[] newBuffer = new byte[length + limit - readPos];
            System.arraycopy(this.buffer, readPos, newBuffer, 0, limit - readPos);
            System.arraycopy(buffer, offset, newBuffer, limit - readPos, length);
            buffer = newBuffer;
            offset = 0;
            length = newBuffer.length;
        }
        int end = offset + length;
        if ((offset < 0) || end > buffer.length || offset > end)
        {
            throw new ArchiveException(199, "Argument out of range");
        }
        if ((length & 1) != 0)
        {
            bitBuffer |= (((int)(buffer[offset++]) & 0xFF) << bitCount);
            bitCount += 8;
        }

        this.buffer = buffer;
        this.readPos = offset;
        this.limit = end;
    }
}
