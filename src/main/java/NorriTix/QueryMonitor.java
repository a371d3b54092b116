package NorriTix;

/**
 * Told of each statement a session runs: the protocol, database, provider, user, duration and
 * whether it succeeded.
 */
public interface QueryMonitor {
  void record(String protocol, String database, String provider, String user, long durationMs, boolean success);
}
