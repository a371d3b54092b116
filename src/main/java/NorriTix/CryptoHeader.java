package NorriTix;

/**
 * Header with parameters for managing encryption.
 */
public class CryptoHeader
{
	/**
	 * The salt.
	 */	
	public byte[] salt = null;

	/**
	 * Initialization vector.
	 */	
	public byte[] iv = null;

	/**
	 * The checksum.
	 */		
	public byte[] checksum = null;

	/**
	 * The iterations.
	 */	
	public int iterations;

	/**
	 * Key converter.
	 */	
	public Converter keyDerivation = null;
}
