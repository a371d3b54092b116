/*
 * Implements the ChaCha20 stream cipher core: initState loads the constants, a 32-byte key, a
 * block counter and a nonce into a 16-word state, and crypt XORs data in place with the key stream
 * that chachaBlock derives from that state. The caller owns the state, the 16-word scratch array
 * and the 64-byte key stream buffer and passes them on each call. Successive crypt calls continue
 * one stream only if the same arrays and a running byte offset are passed. Encryption and
 * decryption are the same operation.
 */
package NorriTix;

/**
 * ChaCha20
 */
public class ChaCha20 extends CryptoSettings
{
    /**
     * Used by crypt; chachaBlock runs these twenty rounds as ten double rounds.
     */
    public static final int ROUNDS = 20;
    public static final int BLOCK_SIZE = 16;

    /**
     * Key stream constant 'expand 32-byte k' (4 32-bit words)
     */
    private static final int SIGMA[] = new int[]
        { 0x61707865, 0x3320646e, 0x79622D32, 0x6b206574 };

    /**
     * Word layout: 0-3 constants, 4-11 key, 12-15 counter and nonce. The key must hold at least 32
     * bytes. A nonce of any length other than 12 or 8 leaves words 12-15 as they were.
     */
    static void initState(int[] state, byte[] key, byte[] nonce,
                          long counter)
    {
        // Constant
        System.arraycopy(SIGMA, 0, state, 0, 4);

        // Key
        state[4] = readLittleEndianInt(key, 0);
        state[5] = readLittleEndianInt(key, 4);
        state[6] = readLittleEndianInt(key, 8);
        state[7] = readLittleEndianInt(key, 12);
        state[8] = readLittleEndianInt(key, 16);
        state[9] = readLittleEndianInt(key, 20);
        state[10] = readLittleEndianInt(key, 24);
        state[11] = readLittleEndianInt(key, 28);

        // A 12-byte nonce leaves room for a 32-bit counter in word 12; only the low 32 bits of
        // counter are kept.
        if (nonce.length == 12) {
            // Initial block counter | Nonce
            state[12] = (int)counter;
            state[13] = readLittleEndianInt(nonce, 0);
            state[14] = readLittleEndianInt(nonce, 4);
            state[15] = readLittleEndianInt(nonce, 8);
        }
        else if (nonce.length == 8) {
            // 8-byte counter (low word first) | Nonce
            state[12] = (int)counter;
            // An 8-byte nonce gets a 64-bit counter, low word first: counter 0x100000002 stores 2
            // in word 12 and 1 in word 13.
            state[13] = (int)(counter >>> 32);
            state[14] = readLittleEndianInt(nonce, 0);
            state[15] = readLittleEndianInt(nonce, 4);
        }
    }

    static void crypt(byte[] data, int[] state, int[] block, byte[] keyStream, int offset)
        throws CipherException
    {
        // offset is the stream position of data[0]. A new block is generated only when that
        // position reaches a multiple of 64, so for any other starting offset keyStream must still
        // hold the block left by the previous call. With offset 60 and 10 bytes, bytes 0-3 use
        // keyStream[60..63] and byte 4 triggers a fresh block.
        for (int i = 0; i < data.length; i++) {
            int pos = (i + offset) % 64;
            if (pos == 0) {
                chachaBlock(ROUNDS, state, block, keyStream);
                // Only word 12 is incremented after each block. When it wraps from 0xFFFFFFFF to 0
                // the call throws, even with an 8-byte nonce, whose high counter word crypt never
                // carries into; bytes already processed in this call stay changed.
                if (++state[12] == 0) {
                    throw new CipherException("The ChaCha counter overflow.");
                }
            }
            // A plain XOR, so running crypt again from the same starting state restores the data.
            data[i] = (byte)(keyStream[pos] ^ data[i]);
        }
    }

    /**
     * Generate a key stream block
     *
     * @param rounds The number of rounds
     * @param input The ChachaEngine input state matrix
     * @param x Temporary matrix for internal use
     * @param output The key stream byte block
     */
    protected static void chachaBlock(int rounds, int[] input, int[] x, byte[] output)
    {
        // Works on a copy so input keeps the original state for the final addition and is not
        // changed by the rounds.
        System.arraycopy(input, 0, x, 0, 16);

        // Each pass is a double round, four column quarter-rounds followed by four diagonal ones,
        // so 20 rounds take 10 passes.
        for (int i = rounds; i > 0; i -= 2) {
            // Quarter-round on the column of words 0, 4, 8 and 12: add, XOR, then rotate by 16,
            // 12, 8 and 7 in turn.
            x[0] += x[4];
            x[12] = rotateLeft(x[12] ^ x[0], 16);
            x[8] += x[12];
            x[4] = rotateLeft(x[4] ^ x[8], 12);
            x[0] += x[4];
            x[12] = rotateLeft(x[12] ^ x[0], 8);
            x[8] += x[12];
            x[4] = rotateLeft(x[4] ^ x[8], 7);

            x[1] += x[5];
            x[13] = rotateLeft(x[13] ^ x[1], 16);
            x[9] += x[13];
            x[5] = rotateLeft(x[5] ^ x[9], 12);
            x[1] += x[5];
            x[13] = rotateLeft(x[13] ^ x[1], 8);
            x[9] += x[13];
            x[5] = rotateLeft(x[5] ^ x[9], 7);

            x[2] += x[6];
            x[14] = rotateLeft(x[14] ^ x[2], 16);
            x[10] += x[14];
            x[6] = rotateLeft(x[6] ^ x[10], 12);
            x[2] += x[6];
            x[14] = rotateLeft(x[14] ^ x[2], 8);
            x[10] += x[14];
            x[6] = rotateLeft(x[6] ^ x[10], 7);

            x[3] += x[7];
            x[15] = rotateLeft(x[15] ^ x[3], 16);
            x[11] += x[15];
            x[7] = rotateLeft(x[7] ^ x[11], 12);
            x[3] += x[7];
            x[15] = rotateLeft(x[15] ^ x[3], 8);
            x[11] += x[15];
            x[7] = rotateLeft(x[7] ^ x[11], 7);

            // Diagonal quarter-rounds start here, with words 0, 5, 10 and 15.
            x[0] += x[5];
            x[15] = rotateLeft(x[15] ^ x[0], 16);
            x[10] += x[15];
            x[5] = rotateLeft(x[5] ^ x[10], 12);
            x[0] += x[5];
            x[15] = rotateLeft(x[15] ^ x[0], 8);
            x[10] += x[15];
            x[5] = rotateLeft(x[5] ^ x[10], 7);

            x[1] += x[6];
            x[12] = rotateLeft(x[12] ^ x[1], 16);
            x[11] += x[12];
            x[6] = rotateLeft(x[6] ^ x[11], 12);
            x[1] += x[6];
            x[12] = rotateLeft(x[12] ^ x[1], 8);
            x[11] += x[12];
            x[6] = rotateLeft(x[6] ^ x[11], 7);

            x[2] += x[7];
            x[13] = rotateLeft(x[13] ^ x[2], 16);
            x[8] += x[13];
            x[7] = rotateLeft(x[7] ^ x[8], 12);
            x[2] += x[7];
            x[13] = rotateLeft(x[13] ^ x[2], 8);
            x[8] += x[13];
            x[7] = rotateLeft(x[7] ^ x[8], 7);

            x[3] += x[4];
            x[14] = rotateLeft(x[14] ^ x[3], 16);
            x[9] += x[14];
            x[4] = rotateLeft(x[4] ^ x[9], 12);
            x[3] += x[4];
            x[14] = rotateLeft(x[14] ^ x[3], 8);
            x[9] += x[14];
            x[4] = rotateLeft(x[4] ^ x[9], 7);
        }

        // Adds each original input word to its mixed value, wrapping modulo 2^32, and writes the
        // 16 sums as 64 little-endian bytes, so output needs at least 64 bytes.
        for (int i = 0; i < 16; ++i) {
            writeLittleEndianInt(x[i] + input[i], output, i * 4);
        }
    }

    /**
     * Read a little endian int
     *
     * @param b The byte array
     * @param pos The start position
     */
    public static int readLittleEndianInt(byte[] b, int pos)
    {
        // The masks undo sign extension of Java bytes: byte 0xFF widens to -1, and & 0xff keeps
        // 255. Bytes 01 02 03 04 give 0x04030201.
        return (b[pos] & 0xff) | ((b[(pos + 1)] << 8) & 0xff00) |
               ((b[(pos + 2)] << 16) & 0xff0000) | ((b[(pos + 3)] << 24) & 0xff000000);
    }

    /**
     * Store an int to byte array little endian.
     *
     * @param val A 32-bit int value (4 bytes)
     * @param data The output byte array
     */
    public static void writeLittleEndianInt(int val, byte[] data, int pos)
    {
        int i = pos;
        // Lowest byte first; each cast keeps only the low 8 bits of its shifted value.
        data[i++] = (byte)(val);
        data[i++] = (byte)(val >>> 8);
        data[i++] = (byte)(val >>> 16);
        data[i++] = (byte)(val >>> 24);
    }

    private static int rotateLeft(int x, int n)
    {
        // Java uses only the low five bits of an int shift count, so >>> -n shifts by 32 - n; for
        // n = 7 the right shift is 25.
        return x << n | x >>> -n;
    }
}
