package NorriTix;

public interface ListingListener extends java.util.EventListener {
	/**
	 * Reports the progress of an operation.
	 */
	void reportProgress(String operation, String originalName, String computedName,
		long percentComplete);

	/**
	 * Reports the progress of an operation with transfer details.
	 */
	void reportDetailedProgress(String operation, String originalName,
		   String computedName, long percentComplete, String speed, long position,
		   long total, String startTime, String elapsedTime);

	/**
	 * Notifies the listener about changed flags.
	 */
	void onFlags(int setMask, int unsetMask, boolean[] fromOpen);
	
	/**
	 * Notifies the listener about a message.
	 */
	void notifyMessage(String messageId, String parameter1,
		String parameter2, String parameter3);
	
	/**
	 * Notifies the listener about an event.
	 */
	void notifyEvent(int type, String level, long impact, long area, String name);
}
