package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * What a socket-level client asks of the platform it runs on: its sockets' buffers, datagram
 * sockets and packets, temporary files, the root folders and files opened at a position.
 */
interface PlatformServices {
  boolean supportsDatagramOptions(DatagramSocket socket);

  void setSendBufferSize(Socket socket, int size) throws SocketException;

  void setReceiveBufferSize(Socket socket, int size) throws SocketException;

  DatagramSocket createDatagramSocket(InetAddress addr, int port, boolean multiHomed) throws IOException;

  void connectDatagramSocket(DatagramSocket socket, InetAddress addr, int port) throws IllegalArgumentException, SecurityException;

  void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException;

  void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

  void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);

  File createTempFile() throws ArchiveException;

  File createTempFileIn(String directory) throws ArchiveException;

  File[] listFiles();

  RandomAccessFile openFileAt(String name, long position) throws IOException;
}
