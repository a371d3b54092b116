package NorriTix;

import java.util.LinkedList;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The items of an operation that runs on a thread of its own, queued for a reader. The
 * operation starts with the first read. When the queue is full the operation waits (overflow
 * policy 1) or fails (policy 0); a queue size of 0 has no limit. An error of the operation
 * reaches the reader once the items before it are read.
 */
public class ItemQueue {
  private final SessionContextWrapper session;
  private final RSBOperation operation;
  private final RSBItem input;
  private final RSBCallback onItem;
  private final RSBCallback onEnd;
  private final boolean synchronous;
  private final LinkedList<RSBItem> queue = new LinkedList<RSBItem>();
  private int queueSize;
  private int overflowPolicy;
  private int timeout = 60;
  private boolean started;
  private boolean ended;
  private boolean cancelled;
  private RSBException error;
  private RSBItem current;
  private int count;
  private Thread thread;

  private ItemQueue(SessionContextWrapper session, RSBOperation operation, RSBItem input, RSBCallback onItem, RSBCallback onEnd,
      boolean synchronous) {
    this.session = session;
    this.operation = operation;
    this.input = input;
    this.onItem = onItem;
    this.onEnd = onEnd;
    this.synchronous = synchronous;
  }

  /**
   * A queue of the operation's items. onItem is told of each item queued and onEnd gets the
   * status when the operation ends (either may be null); synchronous runs the operation on the
   * reading thread at the first read, so every item is queued before it returns.
   */
  public static ItemQueue create(SessionContextWrapper session, RSBOperation operation, RSBItem input, RSBCallback onItem,
      RSBCallback onEnd, boolean synchronous) {
    return new ItemQueue(session, operation, input, onItem, onEnd, synchronous);
  }

  /**
   * A queue of the items of the operation a script would call by this name.
   */
  public static ItemQueue create(SessionContextWrapper session, String operation, RSBItem input, RSBCallback onItem,
      RSBCallback onEnd, boolean synchronous) throws RSBException {
    Class type = session.getConnection().findOperation(operation);
    return create(session, (RSBOperation) ClassInstantiator.create(type), input, onItem, onEnd, synchronous);
  }

  public synchronized int getQueueSize() {
    return queueSize;
  }

  public synchronized void setQueueSize(int size) {
    queueSize = size;
  }

  public synchronized int getOverflowPolicy() {
    return overflowPolicy;
  }

  public synchronized void setOverflowPolicy(int overflowPolicy) {
    this.overflowPolicy = overflowPolicy;
  }

  public synchronized int getTimeout() {
    return timeout;
  }

  public synchronized void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * Whether an item comes, waiting up to the seconds given (-1: the queue's timeout). Throws
   * the operation's error once the items before it are read, and an rsb:iterator error when
   * the wait runs out.
   */
  public boolean hasNext(int seconds) throws RSBException {
    start();
    synchronized (this) {
      long wait = (seconds < 0 ? timeout : seconds) * 1000L;
      long until = System.currentTimeMillis() + wait;
      while (queue.isEmpty() && !ended) {
        long left = until - System.currentTimeMillis();
        if (left <= 0) {
          if (seconds == 0) {
            return false;
          }
          throw new RSBException("rsb:iterator", "Timeout when waiting for the next item.");
        }
        try {
          wait(left);
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          throw new RSBException("rsb:iterator", "The wait for the next item was interrupted.", ex);
        }
      }
      if (queue.isEmpty() && error != null) {
        RSBException ex = error;
        error = null;
        throw ex;
      }
      return !queue.isEmpty();
    }
  }

  public RSBItem next() throws RSBException {
    if (!hasNext(-1)) {
      throw new RSBException("rsb:iterator", "There are no more items.");
    }
    synchronized (this) {
      current = queue.removeFirst();
      notifyAll();
      return current;
    }
  }

  public synchronized RSBItem current() {
    return current;
  }

  /**
   * Takes the next item and pushes it as the context's output.
   */
  public void push(RSBContext context) throws RSBException {
    RSBItem item = next();
    ItemSource from = ((ItemImpl) item).getSource();
    ItemSource to = ((ItemImpl) context.getOutputItem()).getSource();
    for (String name : from.getNames()) {
      to.setValues(name, new java.util.ArrayList<String>(from.getValues(name)));
    }
    context.pushItem();
  }

  /**
   * Ends the queue: the operation is stopped and the items not read are dropped. With an
   * error, the reader gets it next.
   */
  public synchronized void end(RSBException exception) {
    cancelled = !ended;
    ended = true;
    queue.clear();
    error = exception;
    notifyAll();
  }

  public synchronized boolean isFinished() {
    return ended && queue.isEmpty();
  }

  /**
   * count (items queued so far), finished, and error (the message of the operation's error).
   */
  public synchronized RSBItem getStatus() throws RSBException {
    RSBItem status = ItemFactory.create();
    status.setAttr("count", String.valueOf(count));
    status.setAttr("finished", String.valueOf(isFinished()));
    if (error != null) {
      status.setAttr("error", error.getMessage());
    }
    return status;
  }

  private void start() {
    synchronized (this) {
      if (started) {
        return;
      }
      started = true;
    }
    if (synchronous) {
      run();
    } else {
      thread = new Thread(this::run, "ItemQueue");
      thread.setDaemon(true);
      thread.start();
    }
  }

  private void run() {
    SessionContextWrapper producer = new SessionContextWrapper(session.getConnection());
    producer.setInputItem(input);
    producer.setCallback(this::add);
    RSBException failure = null;
    try {
      operation.exec(producer);
    } catch (RSBException ex) {
      failure = ex;
    } catch (RuntimeException ex) {
      failure = new RSBException("rsb:iterator", StringUtils.describe(ex), ex);
    }
    synchronized (this) {
      if (!cancelled) {
        error = failure;
      }
      ended = true;
      notifyAll();
    }
    if (onEnd != null) {
      try {
        onEnd.fireItem(getStatus());
      } catch (RSBException ex) {
        // the reader has the operation's own error, if any
      }
    }
  }

  private void add(RSBItem item) throws RSBException {
    synchronized (this) {
      while (!ended && queueSize > 0 && queue.size() >= queueSize && !synchronous) {
        if (overflowPolicy != 1) {
          throw new RSBException("rsb:iterator", "The queue is full: " + queueSize + " items are waiting to be read.");
        }
        try {
          wait();
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          throw new RSBException("rsb:iterator", "The operation was interrupted.", ex);
        }
      }
      if (ended) {
        throw new RSBException("rsb:iterator", "The iteration was ended.");
      }
      queue.addLast(item);
      count++;
      notifyAll();
    }
    if (onItem != null) {
      onItem.fireItem(item);
    }
  }
}
