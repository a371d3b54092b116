package rssbus;

/**
 * The runtime's log as a service ("log.service"), to which parts of the runtime report errors
 * they go on after.
 */
public interface RSBLogService {
  void logError(Exception ex);
}
