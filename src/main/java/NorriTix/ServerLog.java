package NorriTix;

/**
 * The daemon's log of commands: level 0 errors, 1 connections, 2 statements, 3 other commands;
 * a line is written when the verbosity option is at least its level (errors always).
 */
public class ServerLog {
  private final RemotingServiceBase service;

  public ServerLog(RemotingServiceBase service) {
    this.service = service;
  }

  public void write(int level, String connectionId, String message) {
    if (level == 0 || StringUtils.toInt(service.getOption("verbosity"), 1) >= level) {
      service.logMessage("[" + connectionId + "] " + message);
    }
  }
}
