/*
 * Receives callbacks as values are parsed, bracketed by start and end notifications.
 */
package NorriTix;

public interface ValueListener {
	void onName(String string);

	void onValue(String string);

	void onField(int i, String string);

	void onComment(String string);

	void onError(String string);

	void onStart();

	void onEnd();
}
