package NorriTix;

/**
 * The server a remoting service sets going: it listens on a port of this machine and serves the
 * clients that connect.
 */
public interface RemotingServer {
  /**
   * Listens on the port (0 takes a free one) and serves clients until stop.
   */
  void start(RemotingServiceBase service, int port) throws Exception;

  /**
   * The port listened on.
   */
  int getPort();

  void stop() throws Exception;
}
