/*
 * Provides PlatformServices using plain java.io and java.net. Socket buffer and connect calls do
 * nothing, and datagram options are reported as unsupported. Packet data is copied into a buffer
 * of exactly the requested length. Temp-file names are found by probing for a name not yet in use.
 * openFileAt returns a RandomAccessFile at a given offset, first cutting any existing file back to
 * that offset.
 */
package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class LocalFileSystem implements PlatformServices {
  
  /**
   * Suffix for the backup names in openFileAt. It is shared by all instances and only ever
   * increases.
   */
  static int fileCounter = 0;

  @Override
  public boolean supportsDatagramOptions(DatagramSocket socket) {
    return false;
  }
  
  @Override
  public void setSendBufferSize(Socket socket, int size) throws SocketException {
  }
  
  @Override
  public void setReceiveBufferSize(Socket socket, int size) throws SocketException {
  }
  
  @Override
  public DatagramSocket createDatagramSocket(
      InetAddress addr, int wPort, boolean wMultiHomed) throws IOException {
    return new DatagramSocket(wPort, addr);
  }
  
  @Override
  public void connectDatagramSocket(DatagramSocket
      socket, InetAddress addr, int wPort) throws IllegalArgumentException, SecurityException {
  }
  
  @Override
  public void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException {
  }
  
  @Override
  public void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException {
  }
  
  @Override
  public void setPacketData(DatagramPacket packet, byte[] baData, int wOffset, int wLength) {
    // The packet gets its own array: offset 4 and length 10 from a 64-byte array give a 10-byte
    // buffer.
    byte[] baResult = new byte[wLength];
    System.arraycopy(baData, wOffset, baResult, 0, wLength);
    packet.setData(baResult);
    packet.setLength(wLength);
  }
  
  @Override
  public File createTempFile() throws ArchiveException {
    // Only a name is chosen here. No file is created, so the name is only known to be free when it
    // is checked.
    int id = Thread.currentThread().hashCode();
    File result = new File("ipw" + id + "0.tmp");
    // Tries suffixes 0 through 9999 after the thread id. When i reaches 10000 with every candidate
    // taken, it throws.
    for (int i=1;result.exists();i++) {
      if(i == 10000)
        throw new ArchiveException(285, "Could not create temporary file.");
      result = new File("ipw" + id + "" + i + ".tmp");
    }
    return result;
  }
  
  @Override
  public File createTempFileIn(String szTempPath) throws ArchiveException {
    int id = Thread.currentThread().hashCode();
    // A null, empty or missing directory becomes "", which makes the name relative to the working
    // directory.
    szTempPath = normalizeDirectory(szTempPath);
    File result = new File(szTempPath + "ipw" + id + "0.tmp");
    for (int i=1;result.exists();i++) {
      if (i == 10000)
        throw new ArchiveException(285, "Could not create temporary file.");
      result = new File(szTempPath + "ipw" + id + "" + i + ".tmp");
    }
    return result;
  }
  
  private String normalizeDirectory(String szTempPath)
      throws ArchiveException {
    if (szTempPath == null || szTempPath.length() <= 0) {
      return "";
    }
    
    if (!szTempPath.endsWith("/")) {
      szTempPath += "/";
    }
    
    File fileTemp = new File(szTempPath);
    
    return fileTemp.exists() ? szTempPath : "";
  }
  
  @Override
  public File[] listFiles() {
    return new File[0];
  }
  
  @Override
  public RandomAccessFile openFileAt(String szFileName, long nPosition)
      throws IOException {
    // Handle the simplest case.
    File file = new File(szFileName);
    // Offset 0 means start over, so any existing file is deleted and an empty one is opened.
    if (nPosition == 0) {
      if (file.exists())
        file.delete();
      return new RandomAccessFile(szFileName, "rw");
    }
    // The existing file is renamed to a numbered backup, and its first nPosition bytes are copied
    // back under the original name.
    if (file.exists()) {
      // Rename the file to a numbered backup.
      File oldIn =  new File(szFileName + fileCounter++);
      file.renameTo(oldIn);
      // Copy the backup up to the position into the file.
      FileInputStream oldOut = new FileInputStream(oldIn);
      try {
      FileOutputStream outputStream = new FileOutputStream(szFileName);
      try {
      byte[] baBuffer = new byte[4096];
      long nCount = 0;
      int nLen;
      while ((nLen = oldOut.read(baBuffer)) != -1) {
        boolean isLast = false;
        // With nPosition 5000 and 4096-byte reads, the first read writes 4096 bytes. The second
        // read then writes 904 bytes and stops.
        if (nCount + nLen >= nPosition) {
          isLast = true;
        }
        outputStream.write(baBuffer, 0, isLast ? (int)(nPosition-nCount) : nLen);
        nCount += nLen;
        if (isLast)
          break;
      }
      } finally {
        outputStream.close();
      }
      } finally {
        oldOut.close();
      }
      oldIn.delete();
      }
    // Open the file for writing.
    RandomAccessFile fileStore = new RandomAccessFile(szFileName, "rw");
    // If the file is shorter than nPosition or did not exist, the seek moves past its end, and a
    // later write extends the file.
    fileStore.seek(nPosition);
    return fileStore;
    }
  }
