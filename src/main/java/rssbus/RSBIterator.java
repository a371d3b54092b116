package rssbus;

/**
 * The items an operation gives, read one at a time while the operation runs (see
 * RSBContext.iterate). The operation waits when the queue holds queueSize items and the
 * overflow policy is 1; with policy 0 it fails.
 */
public interface RSBIterator {
  void setQueueSize(int size) throws RSBException;

  void setOverflowPolicy(int overflowPolicy) throws RSBException;

  /**
   * The seconds hasNext() waits for an item.
   */
  void setTimeout(int timeout) throws RSBException;

  boolean hasNext() throws RSBException;

  /**
   * Whether an item comes, waiting up to timeout seconds (0: not at all, -1: the iterator's
   * timeout).
   */
  boolean hasNext(int timeout) throws RSBException;

  RSBItem next() throws RSBException;

  /**
   * Takes the next item and pushes it as the context's output.
   */
  void push(RSBContext context) throws RSBException;

  /**
   * Stops the operation and drops the items not read.
   */
  void end() throws RSBException;

  /**
   * True once the operation has ended and every item is read.
   */
  boolean isFinished();
}
