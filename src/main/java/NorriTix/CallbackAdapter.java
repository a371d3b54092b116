package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBException;

/**
 * Hands the items a script or operation run by ConnectionContext.executeScript or
 * executeOperation pushes to an operation's callback.
 */
public class CallbackAdapter implements ItemSink {
  private final RSBCallback callback;

  public CallbackAdapter(RSBCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onItem(ConnectionContext context, AttributeSet item) throws RSBException {
    callback.fireItem(new ItemImpl(item));
  }
}
