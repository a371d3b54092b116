package NorriTix;

import java.util.Vector;

/**
 * An operation that runs from a queue, with its priority; defaultQueue is the queue shared by
 * operations that name no other.
 */
class ScheduledOperation {
  protected static final Vector<ScheduledOperation> defaultQueue = new Vector<ScheduledOperation>();
  protected final Vector<ScheduledOperation> queue;
  protected final int priority;

  protected ScheduledOperation(Vector<ScheduledOperation> queue, int priority) {
    this.queue = queue;
    this.priority = priority;
  }
}
