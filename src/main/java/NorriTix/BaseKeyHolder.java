package NorriTix;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Base class for key holders.
 */
abstract class BaseKeyHolder {

	/**
	 * These stay null and zero until a subclass sets them, and the getters return those defaults
	 * until then.
	 */
	protected PrivateKey privateKey = null;
	protected PublicKey publicKey = null;
	protected int keySize = 0;

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public int getKeySize() {
		return this.keySize;
	}

	public abstract int getKeyType();

	/**
	 * Get key factory. In FIPS mode the BCFIPS provider is always used.
	 * 
	 * @param algorithm
	 *            algorithm
	 * @param provider
	 *            provider
	 * @return Key factory.
	 * @throws Exception
	 *             on error
	 */
	protected static KeyFactory getKeyFactory(String algorithm, String provider)
			throws Exception {
		// FIPS mode overrides any provider passed in, even a null or empty one.
		if (CryptoSettings.fipsMode)
			provider = "BCFIPS";

		// With no provider named, the default provider lookup for the algorithm is used.
		if (provider == null || provider.length() == 0) {
			return KeyFactory.getInstance(algorithm);
		} else {
			return KeyFactory.getInstance(algorithm, provider);
		}
	}

}
