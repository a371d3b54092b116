package NorriTix;

/**
 * An algorithm that is not supported or is used wrongly: an unknown cipher, digest or random
 * generator name, a key or tag of the wrong size. It is the operation's failure, so callers that
 * take OperationException take it too.
 */
public class CipherException extends OperationException {
	public CipherException(String message) {
		super(message);
	}
}
