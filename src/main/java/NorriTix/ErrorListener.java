package NorriTix;

/**
 * Receives the errors a component reports, by number and message.
 */
public interface ErrorListener {
	void onError(int errorId, String message);
}
