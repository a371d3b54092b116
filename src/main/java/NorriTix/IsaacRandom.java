/*
 * Generates pseudo-random ints from a 256-word memory and three running state words. The
 * constructor fills memory by repeatedly mixing eight working words and then runs a first generate
 * pass. next hands out the 256 words in results from the top index down and calls generate again
 * once they are used up. seed XORs caller words into memory and regenerates at once, so later
 * values depend on both the initial fill and the seed.
 */
package NorriTix;

public class IsaacRandom {

	/**
	 * Mixed forward through every step of generate and kept between calls, so each batch depends
	 * on the earlier ones.
	 */
	private int accumulatorA;
	/**
	 * Holds the last result produced, which feeds the next memory update; counter is added to it
	 * at the start of each generate.
	 */
	private int accumulatorB;
	/**
	 * Bumped once per generate call and added into accumulatorB before the batch is produced.
	 */
	private int counter;

	private int[] memory = new int[256];
	private int[] results = new int[256];
	/**
	 * Number of results not yet handed out; next reads results[remaining] after decrementing, so
	 * values come from index 255 down to 0.
	 */
	private int remaining;

	public IsaacRandom() {
		initState(false);
	}

	public int next() {
		// Post-decrement: at 0 the batch is used up, so a new one is generated and index 255 is
		// returned. After the constructor remaining is 256, so the first call returns
		// results[255].
		if (remaining-- == 0) {
			generate();
			remaining = 255;
		}
		return results[remaining];
	}

	public void seed(int[] seed) {
		for (int i = 0; i < seed.length; i++) {
			// Seed words beyond 256 wrap around onto earlier slots, e.g. seed[256] is XORed into
			// memory[0]. An empty seed leaves memory untouched but still regenerates.
			memory[i % 256] ^= seed[i];
		}
		generate();
		// With remaining at 255, the next call returns results[254].
		remaining = 255;
	}

	private void initState(boolean flag) {
		// golden ratio
		int i = 0x9E3779B9;
		int j = 0x9E3779B9;
		int k = 0x9E3779B9;
		int l = 0x9E3779B9;
		int i1 = 0x9E3779B9;
		int j1 = 0x9E3779B9;
		int k1 = 0x9E3779B9;
		int l1 = 0x9E3779B9;

		// Four warm-up rounds of the shift-add mix spread the starting constant through all eight
		// words before any of them is stored.
		for (int i2 = 0; i2 < 4; i2++) {
			i1 ^= l1 << 11;
			j1 += i1;
			l1 += k1;
			l1 ^= k1 >>> 2;
			i += l1;
			k1 += j1;
			k1 ^= j1 << 8;
			j += k1;
			j1 += i;
			j1 ^= i >>> 16;
			k += j1;
			i += j;
			i ^= j << 10;
			l += i;
			j += k;
			j ^= k >>> 4;
			i1 += j;
			k += l;
			k ^= l << 8;
			l1 += k;
			l += i1;
			l ^= i1 >>> 9;
			k1 += l;
			i1 += l1;
		}

		// The constructor passes false and so takes the else branch; the true branch folds results
		// and then memory into the words in two passes over all 256 slots.
		if (flag) {
			for (int j2 = 0; j2 < 256; j2 += 8) {
				i1 += results[j2];
				l1 += results[j2 + 1];
				k1 += results[j2 + 2];
				j1 += results[j2 + 3];
				i += results[j2 + 4];
				j += results[j2 + 5];
				k += results[j2 + 6];
				l += results[j2 + 7];
				i1 ^= l1 << 11;
				j1 += i1;
				l1 += k1;
				l1 ^= k1 >>> 2;
				i += l1;
				k1 += j1;
				k1 ^= j1 << 8;
				j += k1;
				j1 += i;
				j1 ^= i >>> 16;
				k += j1;
				i += j;
				i ^= j << 10;
				l += i;
				j += k;
				j ^= k >>> 4;
				i1 += j;
				k += l;
				k ^= l << 8;
				l1 += k;
				l += i1;
				l ^= i1 >>> 9;
				k1 += l;
				i1 += l1;
				memory[j2] = i1;
				memory[j2 + 1] = l1;
				memory[j2 + 2] = k1;
				memory[j2 + 3] = j1;
				memory[j2 + 4] = i;
				memory[j2 + 5] = j;
				memory[j2 + 6] = k;
				memory[j2 + 7] = l;
			}

			for (int k2 = 0; k2 < 256; k2 += 8) {
				i1 += memory[k2];
				l1 += memory[k2 + 1];
				k1 += memory[k2 + 2];
				j1 += memory[k2 + 3];
				i += memory[k2 + 4];
				j += memory[k2 + 5];
				k += memory[k2 + 6];
				l += memory[k2 + 7];
				i1 ^= l1 << 11;
				j1 += i1;
				l1 += k1;
				l1 ^= k1 >>> 2;
				i += l1;
				k1 += j1;
				k1 ^= j1 << 8;
				j += k1;
				j1 += i;
				j1 ^= i >>> 16;
				k += j1;
				i += j;
				i ^= j << 10;
				l += i;
				j += k;
				j ^= k >>> 4;
				i1 += j;
				k += l;
				k ^= l << 8;
				l1 += k;
				l += i1;
				l ^= i1 >>> 9;
				k1 += l;
				i1 += l1;
				memory[k2] = i1;
				memory[k2 + 1] = l1;
				memory[k2 + 2] = k1;
				memory[k2 + 3] = j1;
				memory[k2 + 4] = i;
				memory[k2 + 5] = j;
				memory[k2 + 6] = k;
				memory[k2 + 7] = l;
			}

		} else {
			// With no input, each round of the mix yields eight words, stored in the order i1, l1,
			// k1, j1, i, j, k, l, so 32 rounds fill all 256 slots.
			for (int l2 = 0; l2 < 256; l2 += 8) {
				i1 ^= l1 << 11;
				j1 += i1;
				l1 += k1;
				l1 ^= k1 >>> 2;
				i += l1;
				k1 += j1;
				k1 ^= j1 << 8;
				j += k1;
				j1 += i;
				j1 ^= i >>> 16;
				k += j1;
				i += j;
				i ^= j << 10;
				l += i;
				j += k;
				j ^= k >>> 4;
				i1 += j;
				k += l;
				k ^= l << 8;
				l1 += k;
				l += i1;
				l ^= i1 >>> 9;
				k1 += l;
				i1 += l1;
				memory[l2] = i1;
				memory[l2 + 1] = l1;
				memory[l2 + 2] = k1;
				memory[l2 + 3] = j1;
				memory[l2 + 4] = i;
				memory[l2 + 5] = j;
				memory[l2 + 6] = k;
				memory[l2 + 7] = l;
			}

		}

		generate();
		// Set to 256 rather than 255 so that the first next call consumes results[255] instead of
		// regenerating.
		remaining = 256;
	}

	/**
	 * Produces 256 new results and rewrites memory in place. The first loop updates slots 0..127
	 * while adding in words from 128..255, and the second loop updates 128..255 while adding in
	 * words from 0..127. In each group of four steps accumulatorA is shifted 13 left, 6 right, 2
	 * left and then 16 right.
	 */
	private void generate() {
		// The second lookup takes the word index from bits 10..17 of the new value.
		int mask1 = 8;
		int mask2 = 1020;
		counter++;
		accumulatorB += counter;

		int i = 0;
		for (int j = 128; i < 128;) {
			int k = memory[i];
			accumulatorA ^= accumulatorA << 13;
			accumulatorA += memory[j++];
			// (k & 1020) >>> 2 takes bits 2..9 of the old word as a slot in 0..255; for example, k
			// = 0x404 masks to 0x004, which gives slot 1.
			int n = memory[(k & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = n;
			accumulatorB = memory[(n >>> mask1 & mask2) >>> 2] + k;
			// Each result is the memory word picked by the new value, plus the old word that was
			// at this slot.
			results[i++] = accumulatorB;

			k = memory[i];
			accumulatorA ^= accumulatorA >>> 6;
			accumulatorA += memory[j++];
			n = memory[(k & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = n;
			accumulatorB = memory[(n >>> mask1 & mask2) >>> 2] + k;
			results[i++] = accumulatorB;

			k = memory[i];
			accumulatorA ^= accumulatorA << 2;
			accumulatorA += memory[j++];
			n = memory[(k & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = n;
			accumulatorB = memory[(n >>> mask1 & mask2) >>> 2] + k;
			results[i++] = accumulatorB;

			k = memory[i];
			accumulatorA ^= accumulatorA >>> 16;
			accumulatorA += memory[j++];
			n = memory[(k & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = n;
			accumulatorB = memory[(n >>> mask1 & mask2) >>> 2] + k;
			results[i++] = accumulatorB;
		}

		// i is not reset: it leaves the first loop at 128, so this loop writes the upper half
		// while l walks the lower half.
		for (int l = 0; l < 128;) {
			int i1 = memory[i];
			accumulatorA ^= accumulatorA << 13;
			accumulatorA += memory[l++];
			int j1 = memory[(i1 & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = j1;
			accumulatorB = memory[(j1 >>> mask1 & mask2) >>> 2] + i1;
			results[i++] = accumulatorB;

			i1 = memory[i];
			accumulatorA ^= accumulatorA >>> 6;
			accumulatorA += memory[l++];
			j1 = memory[(i1 & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = j1;
			accumulatorB = memory[(j1 >>> mask1 & mask2) >>> 2] + i1;
			results[i++] = accumulatorB;

			i1 = memory[i];
			accumulatorA ^= accumulatorA << 2;
			accumulatorA += memory[l++];
			j1 = memory[(i1 & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = j1;
			accumulatorB = memory[(j1 >>> mask1 & mask2) >>> 2] + i1;
			results[i++] = accumulatorB;

			i1 = memory[i];
			accumulatorA ^= accumulatorA >>> 16;
			accumulatorA += memory[l++];
			j1 = memory[(i1 & mask2) >>> 2] + accumulatorA + accumulatorB;
			memory[i] = j1;
			accumulatorB = memory[(j1 >>> mask1 & mask2) >>> 2] + i1;
			results[i++] = accumulatorB;
		}

	}

}
