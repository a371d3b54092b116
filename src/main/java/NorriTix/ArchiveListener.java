package NorriTix;

/**
 * Listener that receives messages and a completion notice.
 */
public interface ArchiveListener {
	/**
	 * Passes a message to the listener.
	 * @param msg The message
	 */
	public void onMessage(String msg);

	/**
	 * Notifies the listener of completion.
	 */
	public void onComplete();
}
