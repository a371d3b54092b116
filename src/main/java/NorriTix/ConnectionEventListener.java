package NorriTix;

import rssbus.RSBException;

/**
 * Told when a script's statements start, finish and fail.
 */
public interface ConnectionEventListener {
  void onEvent(ConnectionContext context, EntrySink entry);

  void onFinish(ConnectionContext context, EntrySink entry);

  void onError(ConnectionContext context, EntrySink entry, RSBException ex);
}
