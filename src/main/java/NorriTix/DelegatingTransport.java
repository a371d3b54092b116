package NorriTix;

/**
 * Hands every call to the store and lets it go once: release after a failed open or a cancel, or
 * a second release, does nothing more, and a failure while letting go is not thrown.
 */
public class DelegatingTransport extends ForwardingTransport {
  private boolean released;

  public DelegatingTransport(Transport inner) {
    super(inner);
  }

  @Override
  public synchronized void release() {
    if (released) {
      return;
    }
    released = true;
    try {
      inner.release();
    } catch (RuntimeException ex) {
      // the store is let go of either way
    }
  }
}
