/*
 * Adapts an ItemQueue to the RSBIterator interface by forwarding every call to it, and also
 * exposes the queue as a plain java.util.Iterator. Items go in through push and end, and come out
 * through hasNext and next. Queue size, overflow policy and timeout are read and set straight on
 * the queue. The queue is built in the constructor from either a details string or an
 * RSBOperation, with the same remaining arguments.
 */
package NorriTix;

import java.util.Iterator;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBIterator;
import rssbus.RSBOperation;

public class RsbQueueIterator implements RSBIterator {
  private ItemQueue delegate;

  public RsbQueueIterator(SessionContextWrapper session, String details, RSBItem context) throws RSBException {
    this.delegate = null;
    this.delegate = ItemQueue.create(session, details, context, null, null, false);
  }

  public RsbQueueIterator(SessionContextWrapper session, RSBOperation operation, RSBItem context) throws RSBException {
    this.delegate = null;
    this.delegate = ItemQueue.create(session, operation, context, null, null, false);
  }

  public int getQueueSize() {
    return this.delegate.getQueueSize();
  }

  @Override
  public void setQueueSize(int size) throws RSBException {
    this.delegate.setQueueSize(size);
  }

  public int getOverflowPolicy() {
    return this.delegate.getOverflowPolicy();
  }

  @Override
  public void setOverflowPolicy(int overflowPolicy) throws RSBException {
    this.delegate.setOverflowPolicy(overflowPolicy);
  }

  public int getTimeout() {
    return this.delegate.getTimeout();
  }

  @Override
  public void setTimeout(int timeout) throws RSBException {
    this.delegate.setTimeout(timeout);
  }

  public ItemQueue getDelegate() {
    return this.delegate;
  }

  @Override
  public boolean hasNext() throws RSBException {
    // Passes -1 as the timeout, the same value the ItemIterator uses.
    return this.delegate.hasNext(-1);
  }

  @Override
  public boolean hasNext(int timeout) throws RSBException {
    return this.delegate.hasNext(timeout);
  }

  public RSBItem next() throws RSBException {
    return this.delegate.next();
  }

  public RSBItem current() throws RSBException {
    return this.delegate.current();
  }

  @Override
  public void push(RSBContext item) throws RSBException {
    this.delegate.push(item);
  }

  @Override
  public void end() throws RSBException {
    // A normal end passes a null exception, while end(RSBException) hands one through to the
    // queue.
    this.delegate.end((RSBException) null);
  }

  public void end(RSBException exception) throws RSBException {
    this.delegate.end(exception);
  }

  public RSBItem getStatus() throws RSBException {
    return this.delegate.getStatus();
  }

  @Override
  public boolean isFinished() {
    return this.delegate.isFinished();
  }

  public Iterator<RSBItem> iterator() {
    return new ItemIterator();
  }

  /**
   * Iterator methods cannot throw checked exceptions, so an RSBException from the queue is
   * rethrown wrapped in a RuntimeException. Every ItemIterator reads the one queue shared with
   * this object.
   */
  class ItemIterator implements Iterator<RSBItem> {
    @Override
    public boolean hasNext() {
      try {
        return RsbQueueIterator.this.delegate.hasNext(-1);
      } catch(RSBException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public RSBItem next() {
      try {
        return RsbQueueIterator.this.delegate.next();
      } catch(RSBException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public void remove() {
      // Items cannot be taken out through the iterator, so any call to remove throws.
      throw new RuntimeException("Remove is not supported.");
    }
  }
}
