package NorriTix;

/**
 * An operation that loads a document and can be stopped while it loads.
 */
public interface FileUriOperation {
  /**
   * Stops the load; what was read so far is finished.
   */
  void cancelOperation();
}
