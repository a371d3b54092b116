/*
 * Operation error whose code is always 500, with an optional message.
 */
package NorriTix;

public class OperationException extends rssbus.RSBException {
	public OperationException() {
		super("500", (String) null);
	}

	public OperationException(String msg) {
		super("500", msg);
	}
}
