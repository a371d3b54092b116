package NorriTix;

/**
 * An algorithm that is not supported or is used wrongly: an unknown cipher, digest or random
 * generator name, a key or tag of the wrong size.
 */
public class CipherException extends Exception {
	public CipherException(String message) {
		super(message);
	}
}
