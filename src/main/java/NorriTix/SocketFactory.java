package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * What a socket-level client asks of the platform: its sockets' options, datagram and multicast
 * sockets, temporary files, root folders, URL encoding and files opened at a length.
 */
interface SocketFactory {
  boolean isConnectionReset(DatagramSocket ds);

  void setReceiveBufferSize(Socket sock, int size) throws SocketException;

  int getReceiveBufferSize(Socket sock) throws SocketException;

  void setSendBufferSize(Socket sock, int size) throws SocketException;

  int getSendBufferSize(Socket sock) throws SocketException;

  DatagramSocket createDatagramSocket(InetAddress addr, int port, boolean multicast) throws IOException;

  void connectSocket(DatagramSocket sock, InetAddress addr, int port) throws IllegalArgumentException, SecurityException;

  void setSoTimeout(DatagramSocket sock, int timeout) throws SocketException;

  int getSoTimeout(DatagramSocket sock) throws SocketException;

  void setTrafficClass(DatagramSocket sock, int classType) throws SocketException;

  int getTrafficClass(DatagramSocket socket) throws SocketException;

  MulticastSocket createMulticastSocket(InetAddress addr, int port, boolean multicast) throws IOException;

  void setTimeToLive(MulticastSocket ms, int timeToLive) throws IOException;

  int getTimeToLive(MulticastSocket ms) throws IOException;

  void copyPacketData(DatagramPacket packet, byte[] data, int offset, int length);

  File createTempFile() throws ArchiveException;

  File createTempFileIn(String dirname) throws ArchiveException;

  String urlEncode(String strToEncode) throws IOException;

  File[] getRootFiles();

  String replaceAll(String source, String pattern, String replacement);

  RandomAccessFile openTruncatedFile(String name, long size) throws IOException;
}
