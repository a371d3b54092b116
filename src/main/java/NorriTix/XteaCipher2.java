package NorriTix;

/**
 * XTEA-style block cipher helpers operating in place on 8-byte blocks.
 */
public class XteaCipher2 extends CipherBase {	
	

	/**
	 * Big-endian: bytes 01 02 03 04 read as 0x01020304. The masks keep sign extension of negative
	 * bytes out of the upper bits.
	 */
	private static int readInt(byte[] data, int offset) {
		return (data[offset] << 24) & 0xff000000 | 
			   (data[offset+1] << 16) & 0xff0000 | 
			   (data[offset+2] << 8)  & 0xff00 | 
			   data[offset+3] & 0xff;		
	}
	
	private static void writeInt(int toWrite, byte[] into, int offset) {
		into[offset]   = (byte)(toWrite >>> 24);
		into[offset+1] = (byte)(toWrite >>> 16);
		into[offset+2] = (byte)(toWrite >>> 8);
		into[offset+3] = (byte)toWrite;
	}
	
	/**
	* [Internal] Loads a 128-bit key.
	* @param keyMaterial Data
	* @param key the 128 bits for the key
	*/
	static void loadKey(byte[] keyMaterial, int[] key) {
		// keyMaterial needs at least 16 bytes and key at least 4 slots.
		for( int i = 0; i < 4; i++ ) {
			key[i] = readInt(keyMaterial, i * 4);
		}		
	}
	/**
	 * [Internal] Enciphers the first 8 bytes of the array in place.
	 * 
	 * @param lines the block containing the plain-text
	 * @param key the 128 bit key
	 * @param n_rounds the number of rounds
	 * @param target 0 selects the first round function, any other value the second
	 */
	static void encipher(byte[] lines, int[] key, int n_rounds, int target) {
		
		// key schedule constant 0x9e3779b9
		int delta = 0x9e3779b9;

		// int arithmetic wraps modulo 2^32, which the rounds rely on; >>> shifts in zeros
		// regardless of sign.
		int sum = 0, i;			
		int v  = readInt(lines, 0);
		int v2 = readInt(lines, 4);
		
		
		if (target == 0) {
			for( i = 0; i < n_rounds; i++ ) {			
				// + binds tighter than ^, so this is (v2<<4) ^ ((v2>>>5) + v2), a different mix
				// from the other branch.
				v += ((v2 << 4 ^ (v2 >>> 5) + v2) ^ (sum + key[sum & 3]));
				sum = delta + sum;
				v2 += ((v << 4 ^ (v >>> 5) + v) ^ (sum + key[sum >>> 11 & 3]));
			}
		} else {
			for( i = 0; i < n_rounds; i++ ) {
				// This is ((v2<<4) ^ (v2>>>5)) + v2. A block only deciphers with the same target
				// it was enciphered with.
				v += ((v2 << 4 ^ v2 >>> 5) + v2 ^ (sum + key[sum & 3]));			
				sum = delta + sum;
				v2 += ((v << 4 ^ v >>> 5) + v ^ (sum + key[sum >>> 11 & 3]));			
			}

		}
		
		
		writeInt(v, lines, 0);
		writeInt(v2, lines, 4);
	}


	static void decipher(byte[] lines, int[] key, int n_rounds, int target) {
		// key schedule constant 0x9e3779b9
		int delta = 0x9e3779b9;

		int sum = 0;
		// delta * 32, precomputed for the usual 32 rounds
		if (n_rounds == 32) {
			sum = 0xc6ef3720;
		} else {
			sum = delta * n_rounds;
		}
		
		int i, v  = readInt(lines, 0);
		int v2 = readInt(lines, 4);
		
		if (target == 0) {
			for (i=0; i<n_rounds; i++) {
				// Rounds undo enciphering in reverse: v2 first with the current sum, then sum
				// steps back, then v.
				v2 += -((v << 4 ^ (v >>> 5) + v) ^ (sum + key[sum >>> 11 & 3]));
				sum += -delta;
				v += -((v2 << 4 ^ (v2 >>> 5) +v2) ^ (sum + key [sum & 3]));
			}

		} else {
			
			for (i=0; i<n_rounds; i++) {
				v2 += -((v << 4 ^ v >>> 5) + v ^ (sum + key[sum >>> 11 & 3]));
				sum += -delta;			
				v += -((v2 << 4 ^ v2 >>> 5) + v2 ^ (sum + key [sum & 3]));			
			}

		}
		
		
		writeInt(v, lines, 0);
		writeInt(v2, lines, 4);
	}
}
