package rssbus;

/**
 * Handed to long-running work through the context under "cancellation".
 */
public class RSBCancellation {
  private volatile boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
