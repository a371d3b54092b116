package NorriTix;

/**
 * Block cipher routines based on the XXTEA (Corrected Block TEA) algorithm.
 */
public class XteaCipher extends BlockCipherSpec
{
	/**
	 * Reads four bytes as one big-endian int. The masks drop the sign extension of each byte, so
	 * {0x00,0x00,0x01,0xFF} gives 0x1FF.
	 */
	private static int readWord(byte[] b, int offset)
	{
		return (b[offset] << 24) & 0xFF000000 | (b[offset + 1] << 16) & 0xFF0000 |
			(b[offset + 2] << 8) & 0xFF00 | b[offset + 3] & 0xFF;
	}

	private static void writeWord(int word, byte[] b, int offset)
	{
		b[offset]     = (byte)(word >>> 24);
		b[offset + 1] = (byte)(word >>> 16);
		b[offset + 2] = (byte)(word >>> 8);
		b[offset + 3] = (byte)(word);
	}

	/**
	 * Reads the first four big-endian words of the given byte array into keyOut.
	 */
	static void loadKey(byte[] keyIn, int[] keyOut)
	{
		int i;
		for (i = 0; i < 4; ++i)
		{
			keyOut[i] = readWord(keyIn, i * 4);
		}
	}

	/**
	 * Encrypts the given buffer using the given key.
	 *
	 * @param buffer The buffer containing the data to be encrypted.
	 */
	static void encrypt(byte[] buffer, int[] key)
	{
		// Only whole 4-byte words are processed, and trailing bytes past a multiple of 4 are left
		// as they are. A buffer shorter than 4 bytes gives n = 0, and the division below throws
		// ArithmeticException.
		int n = buffer.length >>> 2;
		// Fewer words get more rounds: n = 2 gives 6 + 26 = 32 rounds, n = 13 gives 10.
		int rounds = 6 + 52 / n;
		int z, y = 0, i, sum = 0, e;
		int delta = 0x9e3779b9;
		int[] v = new int[n];
		int l, p, q;
		for (i = 0; i < v.length; ++i)
		{
			v[i] = readWord(buffer, i * 4);
		}

		l = n - 1;
		z = v[l];
		for (p = 0, q = rounds; q > 0; --q)
		{
			sum += delta;
			e = sum >>> 2 & 3;
			for (p = 0; p < l; ++p)
			{
				y = v[p + 1];
				z = v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
			}
			y = v[0];
			// After the inner loop p equals n - 1, so the last word's key index uses that p.
			z = v[n - 1] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
		}

		for (i = 0; i < n; ++i)
		{
			writeWord(v[i], buffer, i * 4);
		}
	}

	/**
	 * Decrypts the given buffer using the given key.
	 *
	 * @param buffer The buffer containing the data to be decrypted.
	 */
	static void decrypt(byte[] buffer, int[] key)
	{
		int n = buffer.length >>> 2;
		int rounds = 6 + 52 / n;
		int z = 0, y, i, sum, e;
		int delta = 0x9e3779b9;
		int[] v = new int[n];
		int p;

		for (i = 0; i < v.length; ++i)
		{
			v[i] = readWord(buffer, i * 4);
		}

		y = v[0];
		// The int multiplication wraps. Subtracting delta once per round brings sum back to
		// exactly 0 after the same number of rounds that encrypt used.
		sum = delta * rounds;
		while (sum != 0)
		{
			e = (sum >>> 2) & 3;
			for (p = n - 1; p > 0; --p)
			{
				z = v[p - 1];
				y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
			}
			z = v[n - 1];
			// After the inner loop p is 0, so the first word's key index uses p = 0.
			y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
			sum -= delta;
		}

		for (i = 0; i < n; ++i)
		{
			writeWord(v[i], buffer, i * 4);
		}
	}

}
