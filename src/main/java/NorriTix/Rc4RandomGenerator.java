package NorriTix;

/**
 * The "RC4" generator: the RC4 keystream of the seed, used as the key. Without a seed it is keyed
 * from the JDK's SecureRandom.
 */
public class Rc4RandomGenerator extends RandomGenerator {
	private final int[] s = new int[256];
	private int i;
	private int j;

	public Rc4RandomGenerator() {
		setSeed(new java.security.SecureRandom().generateSeed(32));
	}

	/**
	 * Keys the generator anew (the RC4 key schedule); the next bytes are the keystream's first.
	 */
	@Override
	public void setSeed(byte[] seed) {
		for (int k = 0; k < 256; k++) {
			s[k] = k;
		}
		for (int k = 0, m = 0; k < 256; k++) {
			m = (m + s[k] + (seed[k % seed.length] & 0xFF)) & 0xFF;
			int t = s[k];
			s[k] = s[m];
			s[m] = t;
		}
		i = 0;
		j = 0;
	}

	@Override
	public void nextBytes(byte[] bytes) {
		for (int k = 0; k < bytes.length; k++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			bytes[k] = (byte) s[(s[i] + s[j]) & 0xFF];
		}
	}
}
