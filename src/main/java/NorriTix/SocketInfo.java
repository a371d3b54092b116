package NorriTix;

import java.net.Socket;

/**
 * The peer of a connected socket: its address and port.
 */
class SocketInfo {
  private SocketInfo() {
  }

  static String hostOf(Socket sock) {
    return sock.getInetAddress().getHostAddress();
  }

  static int portOf(Socket sock) {
    return sock.getPort();
  }
}
