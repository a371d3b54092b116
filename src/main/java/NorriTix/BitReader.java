/*
 * Reads bit fields least-significant bit first from a window of a byte array. A small bit buffer
 * is refilled two bytes at a time, or one byte at the tail. peekBits shows the low bits without
 * using them, skipBits drops them, and readBits does both. setInput carries unread bytes ahead of
 * new input, and readBytes first drains whole buffered bytes before copying raw bytes.
 */
package NorriTix;

public class BitReader {
	private byte[] data;
	private int readPos = 0;
	private int limit = 0;
	private int bitBuffer = 0;
	private int bitCount = 0;

	public int peekBits(int bits) {
		// Refills only when too few bits are buffered, and returns -1 if even the refill cannot
		// supply them. Example: with 3 bits buffered and 9 wanted, two bytes are shifted in above
		// the 3 bits, which leaves 19 bits buffered.
		if (bitCount < bits) {
			if (readPos == limit) {
				return -1;
			}
			if (readPos == limit - 1) {
				if (bitCount + 8 < bits) {
					return -1;
				}
				bitBuffer |= (data[readPos++] & 0xFF) << bitCount;
				bitCount += 8;
			} else {
				bitBuffer |= ((data[readPos++] & 0xFF) | ((data[readPos++] & 0xFF) << 8)) << bitCount;
				bitCount += 16;
			}
		}
		// The mask keeps only the requested low bits, so bits = 5 gives 0x1F.
		return bitBuffer & (1 << bits) - 1;
	}

	public void skipBits(int n) {
		bitBuffer >>= n;
		bitCount -= n;
	}

	public int readBitsStrict(int n) throws ArchiveException {
		int rc = peekBits(n);
		if (rc != -1) {
			skipBits(n);
		}
		return rc;
	}

	public int readBits(int n) {
		int rc = peekBits(n);
		if (rc != -1) {
			skipBits(n);
		}
		return rc;
	}

	public int getBitCount() {
		return bitCount;
	}

	public int getRemainingBytes() {
		// Counts whole bytes still in the bit buffer as well, so 11 buffered bits add 1 byte.
		return limit - readPos + (bitCount >> 3);
	}

	public void alignToByte() {
		// Drops the partial byte: with 13 bits buffered, 5 bits are shifted out and 8 remain, and
		// the mask clears the low three bits of the count.
		bitBuffer >>= bitCount & 7;
		bitCount &= 0xfff8;
	}

	public boolean isExhausted() {
		return readPos == limit;
	}

	public int readBytes(byte[] b, int off, int len) {
		int totalRead = 0;
		while (bitCount > 0 && len > 0) {
			b[off++] = (byte) bitBuffer;
			bitBuffer >>= 8;
			bitCount -= 8;
			len--;
			totalRead++;
		}
		if (len == 0) {
			return totalRead;
		}
		int rem = limit - readPos;
		if (len > rem) {
			len = rem;
		}
		System.arraycopy(data, readPos, b, off, len);
		readPos += len;
		// When an odd number of bytes remains, one is moved into the bit buffer so the unread
		// count stays even for peekBits' two-byte reads.
		if ((readPos - limit & 1) != 0) {
			bitBuffer = data[readPos++] & 0xFF;
			bitCount = 8;
		}
		return totalRead + len;
	}

	public void reset() {
		readPos = 0;
		limit = 0;
		bitCount = 0;
		bitBuffer = 0;
	}

	public void setInput(byte[] buffer, int off, int len) throws ArchiveException {
		// Unread bytes from the previous input are copied ahead of the new bytes so no input is
		// lost between calls.
		if (readPos < limit) {
			byte[] newBuffer = new byte[len + limit - readPos];
			System.arraycopy(data, readPos, newBuffer, 0, limit - readPos);
			System.arraycopy(buffer, off, newBuffer, limit - readPos, len);
			off = 0;
			len = newBuffer.length;
			buffer = newBuffer;
		}
		int end = off + len;
		if (off < 0 || end > buffer.length || off > end) {
			throw new ArchiveException(199, "Argument out of range");
		}
		// An odd-length input puts its first byte into the bit buffer, so limit minus readPos
		// starts even.
		if ((len & 1) != 0) {
			bitBuffer |= (buffer[off++] & 0xFF) << bitCount;
			bitCount += 8;
		}
		data = buffer;
		readPos = off;
		limit = end;
	}
}
