/*
 * Computes a Poly1305 authenticator. init splits a 32-byte key into r, which is clamped, and s,
 * both as little-endian 32-bit words. update and doFinal pass bytes to processBytes, which keeps
 * any partial 16-byte block in buffer and sends whole blocks to processBlocks. doFinal then pads
 * the remainder, fully reduces the accumulator modulo 2^130-5, adds s and stores the 16-byte tag
 * for getMac. finalizeMac zeroes the accumulator and buffer count, so a new message can follow
 * doFinal with the same key.
 */
package NorriTix;

public class Poly1305 {

	private static final int BLOCK_SIZE = 16;
	private static final int WORD_SHIFT = 31;

	/**
	 * The tag produced by toBytes is 16 bytes, i.e. 128 bits.
	 */
	private static final int MAC_SIZE = 128;

	/**
	 * s is added to the reduced accumulator at the very end; r, declared next, is the clamped
	 * multiplier.
	 */
	private int[] s = new int[4];
	private int[] r = new int[4];
	/**
	 * Holds a 130-bit value in five limbs: limbs 0-3 hold bits 0-127 and limb 4 holds bit 128 and
	 * up.
	 */
	private int[] accumulator = new int[5];

	/**
	 * Count of bytes waiting in buffer for a full block; it stays between 0 and 15 between calls.
	 */
	private int bufferedCount = 0;
	private byte[] buffer = new byte[BLOCK_SIZE];

	private byte[] mac = new byte[0];

	public int getMacSize() {
		return MAC_SIZE;
	}

	public byte[] getMac() {
		return mac;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Poly1305 clone = new Poly1305();
		System.arraycopy(s, 0, clone.s, 0, s.length);
		System.arraycopy(r, 0, clone.r, 0, r.length);
		System.arraycopy(accumulator, 0, clone.accumulator, 0, accumulator.length);
		System.arraycopy(buffer, 0, clone.buffer, 0, buffer.length);
		clone.bufferedCount = bufferedCount;
		return clone;
	}

	public void init(byte[] key) throws CipherException {
		// Key bytes 0-15 become r and bytes 16-31 become s. A key shorter than 32 bytes throws
		// ArrayIndexOutOfBoundsException.
		loadWords(key, 0, 16, r);
		loadWords(key, 16, 16, s);
		clamp();
	}

	/**
	 * Clears message state only; r and s are kept.
	 */
	public void reset() throws CipherException {
		bufferedCount = 0;
		for (int i = 0; i < accumulator.length; i++) {
			accumulator[i] = 0;
		}
	}

	public int update(byte[] in, int off, int len) throws ArchiveException {
		processBytes(in, off, len);
		return len;
	}

	public void doFinal(byte[] in, int off, int len) throws CipherException {
		processBytes(in, off, len);
		mac = finalizeMac();
	}

	private void processBytes(byte[] in, int off, int len) {
		if (in == null) throw new NullArgumentException("data");
		// A pending partial block is topped up first. With 10 bytes buffered, 3 more are simply
		// appended, giving 13. With 8 more, 6 complete the block and the remaining 2 continue
		// below.
		if (bufferedCount > 0) {
			int want = BLOCK_SIZE - bufferedCount;
			if (len < want) {
				System.arraycopy(in, off, buffer, bufferedCount, len);
				bufferedCount += len;
				return;
			} else {
				System.arraycopy(in, off, buffer, bufferedCount, want);
				processBlocks(buffer, BLOCK_SIZE, 0, 1);
				off += want;
				len -= want;
			}
		}
		// For example, len 40 gives residue 8 and blocksLength 32: two blocks are processed and 8
		// bytes are buffered.
		int residue = len % BLOCK_SIZE;
		int blocksLength = len - residue;
		if (blocksLength >= BLOCK_SIZE) {
			processBlocks(in, blocksLength, off, 1);
			off += blocksLength;
		}
		if (residue > 0) {
			System.arraycopy(in, off, buffer, 0, residue);
		}
		bufferedCount = residue;
	}

	private byte[] finalizeMac() {
		int[] t = new int[5];
		int j;
		long l;
		int b;
		if (bufferedCount > 0) {
			// pad the last partial block with a single 1 byte and zeros
			buffer[bufferedCount++] = 1;
			for (j = bufferedCount; j < BLOCK_SIZE; j++) {
				buffer[j] = 0;
			}

			// highestBits is 0 because the appended 1 byte already marks the end inside the block;
			// full blocks get 2^128 added instead.
			processBlocks(buffer, BLOCK_SIZE, 0, 0);
		}
		// compute accumulator + 5 and keep it only if it reaches 2^130
		l = (accumulator[0] & 0xFFFFFFFFL) + 5;
		t[0] = (int) l;
		l = (accumulator[1] & 0xFFFFFFFFL) + (l >> 32);
		t[1] = (int) l;
		l = (accumulator[2] & 0xFFFFFFFFL) + (l >> 32);
		t[2] = (int) l;
		l = (accumulator[3] & 0xFFFFFFFFL) + (l >> 32);
		t[3] = (int) l;
		l = accumulator[4] + (l >> 32);
		t[4] = (int) l;
		// When t[4] >> 2 is 1, b is all ones, so the masks below keep t, which is acc - (2^130-5)
		// in its low 128 bits. Otherwise b is 0 and acc stays.
		b = 0-(t[4] >> 2);
		t[0] &= b;
		t[1] &= b;
		t[2] &= b;
		t[3] &= b;
		b = ~b;
		accumulator[0] = ((accumulator[0] & b) | t[0]);
		accumulator[1] = ((accumulator[1] & b) | t[1]);
		accumulator[2] = ((accumulator[2] & b) | t[2]);
		accumulator[3] = ((accumulator[3] & b) | t[3]);
		// Adding s is done modulo 2^128: the carry out of limb 3 is dropped and limb 4 is ignored.
		l = (accumulator[0] & 0xFFFFFFFFL) + (s[0] & 0xFFFFFFFFL);
		accumulator[0] = (int) l;
		l = (accumulator[1] & 0xFFFFFFFFL) + (l >> 32) + (s[1] & 0xFFFFFFFFL);
		accumulator[1] = (int) l;
		l = (accumulator[2] & 0xFFFFFFFFL) + (l >> 32) + (s[2] & 0xFFFFFFFFL);
		accumulator[2] = (int) l;
		l = (accumulator[3] & 0xFFFFFFFFL) + (l >> 32) + (s[3] & 0xFFFFFFFFL);
		accumulator[3] = (int) l;
		mac = toBytes(accumulator);
		accumulator[0] = accumulator[1] = accumulator[2] = accumulator[3] = accumulator[4] = 0;
		bufferedCount = 0;
		return mac;
	}

	/**
	 * Writes limbs 0-3 little-endian, so 0x04030201 becomes bytes 01 02 03 04.
	 */
	private byte[] toBytes(int[] t) {
		byte[] b = new byte[16];
		int ti = 0;
		for (int i = 0; i < 16;) {
			b[i++] = (byte) (t[ti] & 0xff);
			b[i++] = (byte) ((t[ti] >> 8) & 0xff);
			b[i++] = (byte) ((t[ti] >> 16) & 0xff);
			b[i++] = (byte) ((t[ti] >> 24) & 0xff);
			ti++;
		}
		return b;
	}

	/**
	 * The inverse of toBytes: bytes 01 02 03 04 become 0x04030201. len is consumed four bytes at a
	 * time.
	 */
	private void loadWords(byte[] src, int srcPos, int len, int[] dest) {
		int end = len + srcPos;
		int d = 0;
		while (srcPos < end) {
			dest[d] = (src[srcPos++] & 0x000000FF)
					| ((src[srcPos++] << 8) & 0x0000FF00)
					| ((src[srcPos++] << 16) & 0x00FF0000)
					| ((src[srcPos++] << 24) & 0xFF000000);
			d++;
		}
	}

	/**
	 * Clears the top four bits of every word and the low two bits of words 1-3. This keeps the
	 * products in processBlocks within a long and makes r[i] >> 2 exact.
	 */
	private void clamp() {
		r[0] &= 0x0fffffff;
		r[1] &= 0x0ffffffc;
		r[2] &= 0x0ffffffc;
		r[3] &= 0x0ffffffc;
	}

	// adds each 16-byte block to the accumulator and multiplies by r modulo 2^130 - 5
	private void processBlocks(byte[] in, int len, int off, int highestBits) {

		// r_i equals r[i]*5/4. Partial products landing at 2^128 or above wrap to the low limbs
		// scaled by 5/4, because 2^128 = 2^130/4 and 2^130 is congruent to 5.
		int r_1 = r[1] + (r[1] >> 2);
		int r_2 = r[2] + (r[2] >> 2);
		int r_3 = r[3] + (r[3] >> 2);

		long l;
		while (len >= BLOCK_SIZE) {
			// Each limb adds one little-endian input word, with l >> 32 carrying into the next
			// limb.
			l = (accumulator[0] & 0xFFFFFFFFL) + ((in[off++] & 0x000000FF) | ((in[off++] << 8) & 0x0000FF00) | ((in[off++] << 16) & 0x00FF0000) | ((in[off++] << 24) & 0xFF000000L));
			accumulator[0] = (int) l;
			l = (accumulator[1] & 0xFFFFFFFFL) + (l >> 32) + ((in[off++] & 0x000000FF) | ((in[off++] << 8) & 0x0000FF00) | ((in[off++] << 16) & 0x00FF0000) | ((in[off++] << 24) & 0xFF000000L));
			accumulator[1] = (int) l;
			l = (accumulator[2] & 0xFFFFFFFFL) + (l >> 32) + ((in[off++] & 0x000000FF) | ((in[off++] << 8) & 0x0000FF00) | ((in[off++] << 16) & 0x00FF0000) | ((in[off++] << 24) & 0xFF000000L));
			accumulator[2] = (int) l;
			l = (accumulator[3] & 0xFFFFFFFFL) + (l >> 32) + ((in[off++] & 0x000000FF) | ((in[off++] << 8) & 0x0000FF00) | ((in[off++] << 16) & 0x00FF0000) | ((in[off++] << 24) & 0xFF000000L));
			accumulator[3] = (int) l;
			// highestBits contributes 2^128 per block, above the block's 16 bytes.
			accumulator[4] += (l >> 32) + highestBits;
			long t0 =
					(accumulator[0] & 0xffffffffL) * r[0] +
							(accumulator[1] & 0xffffffffL) * r_3 +
							(accumulator[2] & 0xffffffffL) * r_2 +
							(accumulator[3] & 0xffffffffL) * r_1;
			long t1 =
					(accumulator[0] & 0xffffffffL) * r[1] +
							(accumulator[1] & 0xffffffffL) * r[0] +
							(accumulator[2] & 0xffffffffL) * r_3 +
							(accumulator[3] & 0xffffffffL) * r_2 +
							(long) accumulator[4] * r_1;
			long t2 =
					(accumulator[0] & 0xffffffffL) * r[2] +
							(accumulator[1] & 0xffffffffL) * r[1] +
							(accumulator[2] & 0xffffffffL) * r[0] +
							(accumulator[3] & 0xffffffffL) * r_3 +
							(long) accumulator[4] * r_2;
			long t3 =
					(accumulator[0] & 0xffffffffL) * r[3] +
							(accumulator[1] & 0xffffffffL) * r[2] +
							(accumulator[2] & 0xffffffffL) * r[1] +
							(accumulator[3] & 0xffffffffL) * r[0] +
							(long) accumulator[4] * r_3;
			accumulator[4] *= r[0];
			l = t0;
			accumulator[0] = (int) l;
			l = t1 + (l >> 32);
			accumulator[1] = (int) l;
			l = t2 + (l >> 32);
			accumulator[2] = (int) l;
			l = t3 + (l >> 32);
			accumulator[3] = (int) l;
			accumulator[4] += (l >> 32);
			// u = 5*(h4 >> 2), which folds everything above 2^130 back in times 5. For example, h4
			// = 7 gives u = 1 + 4 = 5 and leaves h4 at 3.
			int u = (accumulator[4] >> 2) + (accumulator[4] & ~3);
			accumulator[4] &= 3;
			accumulator[0] += u;
			// Yields 1 exactly when the addition of u wrapped, i.e. the new limb is unsigned-less
			// than u. The carry is computed without a branch.
			u = ((accumulator[0] ^ (accumulator[0] ^ u | accumulator[0] - u ^ u)) >>> WORD_SHIFT);
			accumulator[1] += u;
			u = ((accumulator[1] ^ (accumulator[1] ^ u | accumulator[1] - u ^ u)) >>> WORD_SHIFT);
			accumulator[2] += u;
			u = ((accumulator[2] ^ (accumulator[2] ^ u | accumulator[2] - u ^ u)) >>> WORD_SHIFT);
			accumulator[3] += u;
			u = ((accumulator[3] ^ (accumulator[3] ^ u | accumulator[3] - u ^ u)) >>> WORD_SHIFT);
			accumulator[4] += u;
			len -= BLOCK_SIZE;
		}
	}
}
