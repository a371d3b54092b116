/*
 * Provides one plain implementation of the socket and file helper contract on top of standard
 * java.net and java.io classes. The socket methods bind new sockets, fill packet data, or return
 * fixed answers (2048-byte buffers, zero timeout and traffic class, never reset); most setters do
 * nothing. The file methods pick unused temp-file paths and open a file cut to a given length.
 * There are also string helpers for URL encoding and literal replacement. The only shared state is
 * the static counter that openTruncatedFile uses to name its backups.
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
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

public class DefaultSocketFactory implements SocketFactory {

    @Override
    public boolean isConnectionReset(DatagramSocket ds) {
        return false;
    }

    @Override
    public void setReceiveBufferSize(Socket sock, int size) throws SocketException {
    }

    @Override
    public int getReceiveBufferSize(Socket sock) throws SocketException {
        // This is a fixed answer that does not depend on the socket, and the matching setter
        // stores nothing.
        return 2*1024;
    }

    @Override
    public void setSendBufferSize(Socket sock, int size) throws SocketException {
    }

    @Override
    public int getSendBufferSize(Socket sock) throws SocketException {
        return 2*1024;
    }

    @Override
    public DatagramSocket createDatagramSocket(InetAddress addr, int port, boolean multicast) throws IOException {
        // The multicast flag is not used; the socket binds to the given local address and port.
        return new DatagramSocket(port, addr);
    }

    @Override
    public void connectSocket(DatagramSocket sock, InetAddress addr, int port) throws IllegalArgumentException, SecurityException {
    }

    @Override
    public void setSoTimeout(DatagramSocket sock, int timeout) throws SocketException {
    }

    @Override
    public int getSoTimeout(DatagramSocket sock) throws SocketException {
        return 0;
    }

    @Override
    public void setTrafficClass(DatagramSocket sock, int classType) throws SocketException {
    }

    @Override
    public int getTrafficClass(DatagramSocket socket) throws SocketException {
        return 0;
    }

    @Override
    public MulticastSocket createMulticastSocket(InetAddress addr, int port, boolean multicast) throws IOException {
        // Only the port is used for binding; the address and flag are not used.
        return new MulticastSocket(port);
    }

    @Override
    public void setTimeToLive(MulticastSocket ms, int timeToLive) throws IOException {
        ms.setTTL((byte)timeToLive);
    }

    @Override
    public int getTimeToLive(MulticastSocket ms) throws IOException {
        return ms.getTTL();
    }

    @Override
    public void copyPacketData(DatagramPacket packet, byte[] data, int offset, int length) {
        byte[] buff = new byte[length];
        // The slice goes into a new array, so the packet does not keep a reference to the caller's
        // buffer.
        System.arraycopy(data, offset, buff, 0, length);
        packet.setData(buff);
        packet.setLength(length);
    }

    /**
     * Creates a temporary file.
     *
     * @return reference to a temporary file
     */
    @Override
    public File createTempFile() throws ArchiveException {

        // The thread's hash code separates the names picked by different threads; an empty
        // directory makes the path relative to the working directory.
        int threadId = Thread.currentThread().hashCode();
        String tempDir = "";

        File tempFile = new File(tempDir + "ipw" + threadId + "0" + ".tmp");

        int ind = 1;

        // The file is only named, not created. Up to 10000 names are tried, suffix 0 through 9999;
        // with hash 42 the first tries are ipw420.tmp and ipw421.tmp.
        while (tempFile.exists()) {
            if (ind == 10000) {
                throw new ArchiveException(285, "Could not create temporary file.");
            }

            tempFile = new File(tempDir + "ipw" + threadId + ind++ + ".tmp");
        }

        return tempFile;
    }

    @Override
    public File createTempFileIn(String dirname) throws ArchiveException {

        int threadId = Thread.currentThread().hashCode();
        // When the directory is missing or empty, this falls back to "", so the temp file is
        // placed in the working directory.
        String tempDir = normalizeDirectory(dirname);

        File tempFile = new File(tempDir + "ipw" + threadId + "0" + ".tmp");

        int ind = 1;

        while (tempFile.exists()) {
            if (ind == 10000) {
                throw new ArchiveException(285, "Could not create temporary file.");
            }

            tempFile = new File(tempDir + "ipw" + threadId + ind++ + ".tmp");
        }

        return tempFile;
    }

    /**
     * Makes the directory name end with '/'; returns "" if it is empty or does not exist.
     *
     * @param dirname directory name
     * @return normalized directory name.
     */
    private String normalizeDirectory(String dirname) throws ArchiveException {
        // Check on null names create in the default directory
        if ((dirname == null) || (dirname.length() == 0)) {
            return "";
        }
        // Check the last char in the directory is a separator
        if (!dirname.endsWith("/")) {
            dirname += "/";
        }
        // Check the directory exists
        if (new File(dirname).exists()) {
            return dirname;
        }
        return "";
    }

    /**
     * URLEncoding string
     *
     * @param strToEncode string to encode
     */

    @Override
    public String urlEncode(String strToEncode) throws IOException{    
	    // The single-argument encoder uses the platform default charset and form encoding, which
	    // turns a space into '+'.
	    return URLEncoder.encode(strToEncode);    
	}

	@Override
	public File[] getRootFiles() {
		return new File[0];
	}

	@Override
	public String replaceAll(String source, String pattern, String replacement) {
		int ix = 0;
		int pxl = pattern.length();
		StringBuffer res = new StringBuffer();
		while(ix < source.length()) {
			// Matches are found left to right without overlap; text after the last match is copied
			// unchanged.
			int i = source.indexOf(pattern, ix);
        	if(i == -1) {
        		res.append(source.substring(ix));
        		break;
        	}
        	res.append(source.substring(ix, i)).append(replacement);
        	ix = i + pxl;
		}
		return res.toString();
	}
	
	/**
	 * The counter gives each backup in this process a distinct suffix, such as data.bin0 and then
	 * data.bin1.
	 */
	static int tempFileCounter = 0;
	@Override
	public RandomAccessFile openTruncatedFile(String name, long size) throws IOException {
		File f = new File(name);
		// A zero size removes any existing content, so the result is a new empty file.
		if(size == 0) {
			if(f.exists()) {
				f.delete();
			}
			return new RandomAccessFile(name, "rw");
		}
		if(f.exists()) {
			// The original is moved aside so its first size bytes can be copied back under the
			// original name.
			File b = new File(name + tempFileCounter++);
			f.renameTo(b);
			FileInputStream is = new FileInputStream(b);
			FileOutputStream os = new FileOutputStream(name);
			long ix = 0;
			byte[] buff = new byte[1024*4];
			int l;
			while ( (l = is.read(buff)) != -1 ) {
				// For example, with size 5000 and a 4096-byte buffer, the first read writes 4096
				// bytes and the second writes only 904 before the loop stops.
				boolean f1 = ((ix + l) >= size);
				os.write(buff, 0, f1 ? (int)(size - ix) : l);
				if(f1) {
					break;
				}
				ix += l;
			}		
			os.close();
			is.close();
			b.delete();
		}
		RandomAccessFile res = new RandomAccessFile(name, "rw");
		// If the old file was shorter than size, the position ends up past the end of its data.
		res.seek(size);
		return res;
	}
}
