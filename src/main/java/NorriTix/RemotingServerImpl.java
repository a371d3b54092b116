package NorriTix;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The MySQL server of the remoting daemon: listens on a port of this machine and serves each
 * client that connects through a ClientSession on its own thread.
 */
public class RemotingServerImpl implements RemotingServer {
  private ServerSocket socket;
  private MySqlProvider provider;
  private final List<ClientSession> sessions = new ArrayList<ClientSession>();
  private int lastId;

  @Override
  public void start(RemotingServiceBase service, int port) throws Exception {
    provider = new MySqlProvider(service);
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(() -> {
      ConnectionListener events = new ConnectionEventHandler(service);
      while (!socket.isClosed()) {
        try {
          Socket client = socket.accept();
          ClientSession session;
          synchronized (sessions) {
            session = new ClientSession(provider, client, ++lastId, events);
            sessions.add(session);
          }
          new Thread(() -> {
            try {
              session.run();
            } finally {
              synchronized (sessions) {
                sessions.remove(session);
              }
            }
          }, "remoting-" + lastId).start();
        } catch (Exception ex) {
          if (!socket.isClosed()) {
            service.logMessage(StringUtils.describe(ex));
          }
        }
      }
    }, "remoting-accept");
    acceptor.setDaemon(false);
    acceptor.start();
  }

  @Override
  public int getPort() {
    return socket.getLocalPort();
  }

  @Override
  public void stop() throws Exception {
    socket.close();
    synchronized (sessions) {
      for (ClientSession session : sessions) {
        session.close();
      }
    }
  }
}
