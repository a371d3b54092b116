package NorriTix;

/**
 * Keyed hash algorithm class base.
 */
abstract class KeyedHashBase extends HashAlgorithm
{
	/** The key of the algorithm. */
	protected byte[] key = new byte[0];

	/**
	 * Requests the default keyed hash algorithm. No algorithm is supported, so this always throws.
	 * @return Never returns normally.
	 */
	public static HashAlgorithm create() throws CipherException
	{
		// Delegates to createNamed and so always throws CipherException.
		return createNamed("KeyedHashAlgorithm");
	}

	/**
	 * Requests the named keyed hash algorithm. No algorithm is supported, so this always throws.
	 * @return Never returns normally.
	 */
	public static HashAlgorithm createNamed(String name) throws CipherException
	{
		throw new CipherException("Keyed hash algorithm " + name + " is not supported.");
	}

	/**
	 * Retrieves a copy of the current key.
	 * @return A copy of the current key.
	 */
	public byte[] getKey()
	{
		// The clone keeps callers from changing the stored key.
		return key.clone();
	}

	/**
	 * Sets a copy of the key to be used by the algorithm.
	 * @param key The key to be used by the algorithm.
	 */
	public void setKey(byte[] key) throws CipherException
	{
		// The key is copied, so later changes to the caller's array have no effect. A null key
		// throws NullPointerException.
		this.key = key.clone();
	}
}
