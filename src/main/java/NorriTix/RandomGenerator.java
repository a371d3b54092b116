package NorriTix;

/**
 * Base class for random generators
 *
 */
public abstract class RandomGenerator {
	
	public abstract void setSeed(byte[] seed);
	public abstract void nextBytes(byte[] bytes);
	
	public static RandomGenerator getDefault() throws CipherException {
		return getInstance("RNG");
	}
	
	/**
	 * Only "RNG" and "RC4" are accepted, compared ignoring case. Any other name throws
	 * CipherException. getDefault is the same as "RNG".
	 */
	public static RandomGenerator getInstance(String name) throws CipherException {
		if (StringUtils.equalsIgnoreCase(name, "RNG")) {
			return new DefaultRandomGenerator();
		} else if (StringUtils.equalsIgnoreCase(name, "RC4")) {
			return new Rc4RandomGenerator();
		} else {
			throw new CipherException("Random number generator " + name + " is not supported.");
		}
	}
}
