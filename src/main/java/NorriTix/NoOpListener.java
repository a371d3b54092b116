/*
 * Listener whose callbacks all ignore their arguments and whose label is the empty string; the
 * constructor only forwards both objects to BaseListener.
 */
package NorriTix;

class NoOpListener extends BaseListener implements Listener {

	public NoOpListener(Object outliner, Object locator) {
		super(outliner, locator);
	}

	@Override
	public void onText(String contextName, int startContextId, String text) {
		// NoOp
	}

	public void onOpen(String lastChar) {
		// NoOp
	}

	public void onClose(String text) {
		// NoOp
	}

	public String getLabel() {
		return "";
	}
}
