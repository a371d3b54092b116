package NorriTix;

/**
 * The "RNG" generator: ISAAC words handed out as big-endian bytes. It starts seeded from the
 * clock and the JDK's SecureRandom; setSeed mixes more seed bytes into its state.
 */
public class DefaultRandomGenerator extends RandomGenerator {
	private final BigEndianWordBuffer isaac = new BigEndianWordBuffer();

	public DefaultRandomGenerator() {
		byte[] seed = new java.security.SecureRandom().generateSeed(32);
		isaac.writeBytes(seed);
		isaac.writeBytes(java.nio.ByteBuffer.allocate(8).putLong(System.nanoTime()).array());
	}

	@Override
	public void setSeed(byte[] seed) {
		isaac.writeBytes(seed);
	}

	@Override
	public void nextBytes(byte[] bytes) {
		isaac.update(bytes);
	}
}
