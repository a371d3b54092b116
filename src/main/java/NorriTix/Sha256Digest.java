/*
 * Computes a SHA-256 digest incrementally. update copies bytes into a 64-byte block buffer, runs
 * processBlock each time it fills, and counts the message length in bits across two 32-bit words.
 * digest pads the final block with that length once, then emits the eight state words big-endian.
 * reset restores the initial state, and clone builds a fresh instance and copies every field into
 * it.
 */
package NorriTix;

public class Sha256Digest extends DigestBase
{
    /**
     * One constant per compression round, indexed by the round number k in processBlock.
     */
    public static final int[] ROUND_CONSTANTS = { 1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998 };
    /**
     * Eight 32-bit chaining words, carried from block to block and read out by digest.
     */
    protected int[] hashState;
    private int bufferLength;
    private byte[] buffer;
    /**
     * lengthHigh and lengthLow form one 64-bit count of absorbed bits, high word first, written
     * into the last eight bytes of the padded block.
     */
    private int lengthHigh;
    private int lengthLow;
    private boolean finished;
    /**
     * Set when the 64-bit bit count wraps; update then stops consuming input.
     */
    private boolean overflowed;
    
    public Sha256Digest() {
        this.hashState = new int[8];
        this.bufferLength = 0;
        this.buffer = new byte[64];
        this.lengthHigh = 0;
        this.lengthLow = 0;
        this.finished = false;
        this.overflowed = false;
        // digestLength is in bits, so digest returns 256 / 8 = 32 bytes.
        this.digestLength = 256;
        this.reset();
    }
    
    /**
     * Copies element by element into the target's own arrays, so the copy shares no arrays with
     * this instance. The target must come from the constructor so its arrays already have the
     * right sizes.
     */
    protected void copyStateTo(final Sha256Digest sha256Digest) {
        for (int i = 0; i < this.hashState.length; ++i) {
            sha256Digest.hashState[i] = this.hashState[i];
        }
        sha256Digest.bufferLength = this.bufferLength;
        for (int j = 0; j < this.buffer.length; ++j) {
            sha256Digest.buffer[j] = this.buffer[j];
        }
        sha256Digest.lengthHigh = this.lengthHigh;
        sha256Digest.lengthLow = this.lengthLow;
        sha256Digest.finished = this.finished;
        sha256Digest.overflowed = this.overflowed;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        final Sha256Digest sha256Digest = new Sha256Digest();
        this.copyStateTo(sha256Digest);
        return sha256Digest;
    }
    
    @Override
    public void reset() {
        this.lengthLow = 0;
        this.lengthHigh = 0;
        this.bufferLength = 0;
        this.hashState[0] = 1779033703;
        this.hashState[1] = -1150833019;
        this.hashState[2] = 1013904242;
        this.hashState[3] = -1521486534;
        this.hashState[4] = 1359893119;
        this.hashState[5] = -1694144372;
        this.hashState[6] = 528734635;
        this.hashState[7] = 1541459225;
        this.finished = false;
        this.overflowed = false;
    }
    
    private int rotateRight(final int value, final int shift) {
        // Valid for shifts 1 to 31, and every call here uses a fixed shift in that range.
        return value >>> shift | value << 32 - shift;
    }
    
    @Override
    protected byte[] digest() {
        // Padding runs only on the first call. Later calls skip it and rebuild the output from the
        // same final state, so repeated calls return equal bytes.
        if (!this.finished) {
            this.padAndProcess();
            for (int i = 0; i < this.buffer.length; ++i) {
                this.buffer[i] = 0;
            }
            this.lengthLow = 0;
            this.lengthHigh = 0;
            this.finished = true;
        }
        this.digestBytes = new byte[this.digestLength / 8];
        for (int j = 0; j < this.digestBytes.length; ++j) {
            // Byte j comes from word j / 4, shifted so the most significant byte comes first. For
            // j = 5 the word is hashState[1] and the shift is (3 - 1) * 8 = 16, which gives its
            // second-highest byte.
            this.digestBytes[j] = (byte)(this.hashState[j >>> 2] >>> (3 - (j & 0x3) << 3));
        }
        return this.digestBytes;
    }
    
    @Override
    protected void update(final byte[] data, int offset, int length) {
        if (data == null) {
            throw new NullArgumentException("data");
        }
        // Each byte adds 8 to lengthLow, and when lengthLow wraps to 0 the carry goes to
        // lengthHigh. If that also wraps, the loop ends and the remaining bytes are not absorbed.
        while (length > 0 && !this.overflowed) {
            --length;
            this.buffer[this.bufferLength++] = data[offset++];
            this.lengthLow += 8;
            if (this.lengthLow == 0) {
                ++this.lengthHigh;
                if (this.lengthHigh == 0) {
                    this.overflowed = true;
                }
            }
            // A block is compressed as soon as its 64th byte arrives, so bufferLength is below 64
            // between calls.
            if (this.bufferLength != 64) {
                continue;
            }
            this.processBlock();
        }
    }
    
    private void processBlock() {
        final int[] schedule = new int[64];
        for (int i = 0; i < 16; ++i) {
            // Bytes are signed in Java, so each shifted byte is masked to keep sign extension out
            // of the neighbouring bits of the big-endian word.
            schedule[i] = (this.buffer[i * 4] << 24 & 0xFF000000);
            schedule[i] |= (this.buffer[i * 4 + 1] << 16 & 0xFF0000);
            schedule[i] |= (this.buffer[i * 4 + 2] << 8 & 0xFF00);
            schedule[i] |= (this.buffer[i * 4 + 3] & 0xFF);
        }
        // Words 16 to 63 are expanded from earlier words with rotations and shifts, and every
        // addition wraps modulo 2^32.
        for (int j = 16; j < 64; ++j) {
            final int rot7 = this.rotateRight(schedule[j - 15], 7);
            final int rot18 = this.rotateRight(schedule[j - 15], 18);
            final int word15 = schedule[j - 15];
            final int rot17 = this.rotateRight(schedule[j - 2], 17);
            final int rot19 = this.rotateRight(schedule[j - 2], 19);
            final int word2 = schedule[j - 2];
            schedule[j] = schedule[j - 16] + (rot7 ^ rot18 ^ word15 >>> 3) + schedule[j - 7] + (rot17 ^ rot19 ^ word2 >>> 10);
        }
        int stateA = this.hashState[0];
        int stateB = this.hashState[1];
        int stateC = this.hashState[2];
        int stateD = this.hashState[3];
        int stateE = this.hashState[4];
        int stateF = this.hashState[5];
        int stateG = this.hashState[6];
        int stateH = this.hashState[7];
        for (int k = 0; k < 64; ++k) {
            // temp2 combines rotations of A with the majority of A, B and C. temp1 adds H,
            // rotations of E, E's choice between F and G, the round constant and the schedule
            // word.
            final int temp2 = (this.rotateRight(stateA, 2) ^ this.rotateRight(stateA, 13) ^ this.rotateRight(stateA, 22)) + (stateA & stateB ^ (stateA & stateC ^ stateB & stateC));
            final int temp1 = stateH + (this.rotateRight(stateE, 6) ^ this.rotateRight(stateE, 11) ^ this.rotateRight(stateE, 25)) + (stateE & stateF ^ ~stateE & stateG) + Sha256Digest.ROUND_CONSTANTS[k] + schedule[k];
            stateH = stateG;
            stateG = stateF;
            stateF = stateE;
            stateE = stateD + temp1;
            stateD = stateC;
            stateC = stateB;
            stateB = stateA;
            stateA = temp1 + temp2;
        }
        // The working variables are added into the chaining state rather than replacing it.
        this.hashState[0] += stateA;
        this.hashState[1] += stateB;
        this.hashState[2] += stateC;
        this.hashState[3] += stateD;
        this.hashState[4] += stateE;
        this.hashState[5] += stateF;
        this.hashState[6] += stateG;
        this.hashState[7] += stateH;
        // Resetting bufferLength here lets both update and padAndProcess start filling the next
        // block at offset 0.
        this.bufferLength = 0;
    }
    
    private void padAndProcess() {
        // The trailer needs the 0x80 marker byte plus eight length bytes, and with more than 55
        // bytes buffered they no longer fit. The marker and zeros then fill this block, it is
        // compressed, and a second block of zeros takes the length. For example, 60 buffered bytes
        // put the marker at index 60 and the length in a second block.
        if (this.bufferLength > 55) {
            this.buffer[this.bufferLength++] = -128;
            while (this.bufferLength < 64) {
                this.buffer[this.bufferLength++] = 0;
            }
            this.processBlock();
            while (this.bufferLength < 56) {
                this.buffer[this.bufferLength++] = 0;
            }
        }
        else {
            // -128 is the byte 0x80, a single 1 bit that starts the padding.
            this.buffer[this.bufferLength++] = -128;
            while (this.bufferLength < 56) {
                this.buffer[this.bufferLength++] = 0;
            }
        }
        // The bit count is written big-endian, high word first.
        this.buffer[56] = (byte)(this.lengthHigh >>> 24);
        this.buffer[57] = (byte)(this.lengthHigh >>> 16);
        this.buffer[58] = (byte)(this.lengthHigh >>> 8);
        this.buffer[59] = (byte)this.lengthHigh;
        this.buffer[60] = (byte)(this.lengthLow >>> 24);
        this.buffer[61] = (byte)(this.lengthLow >>> 16);
        this.buffer[62] = (byte)(this.lengthLow >>> 8);
        this.buffer[63] = (byte)this.lengthLow;
        this.processBlock();
    }
}
