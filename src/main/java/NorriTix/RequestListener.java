package NorriTix;

import rssbus.RSBException;

/**
 * Receives what a resource requested through ConnectionContext.request answered, and the course
 * of a run of requests (its begin, end or abort, and each request's begin, completion or
 * failure); a listener takes the events it needs.
 */
public interface RequestListener {
  default void storeCache(ConnectionContext ctx, AttributeSet attrs) throws RSBException {
  }

  default void onBegin(ValueHolder callback) {
  }

  default void onEnd(ValueHolder callback) {
  }

  default void onAbort(ValueHolder callback) {
  }

  default void onRequestBegin(ValueHolder callback, Encodable request) {
  }

  default void onRequestDone(ValueHolder callback, Encodable request) {
  }

  default void onRequestFailed(ValueHolder callback, Encodable request, Exception error) {
  }
}
