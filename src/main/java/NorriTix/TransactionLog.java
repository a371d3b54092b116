package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The transaction statements of each connection, written to the daemon's log (at verbosity 2)
 * when flushed.
 */
public class TransactionLog {
  private final Hashtable<String, List<String>> entries = new Hashtable<String, List<String>>();
  private final RemotingServiceBase service;

  public TransactionLog(RemotingServiceBase service) {
    this.service = service;
  }

  public synchronized void record(String connectionId, String database, QueryRequest command) {
    entries.computeIfAbsent(connectionId, k -> new ArrayList<String>()).add((database == null ? "" : database + ": ") + command.getText());
  }

  public synchronized void flush(String connectionId) {
    List<String> list = entries.remove(connectionId);
    if (list != null) {
      for (String line : list) {
        new ServerLog(service).write(2, connectionId, line);
      }
    }
  }
}
