package rssbus;

/**
 * Receives each item an operation pushes.
 */
public interface RSBCallback {
  void fireItem(RSBItem item) throws RSBException;
}
