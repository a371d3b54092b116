package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One TCP connection of a component, such as a transfer client's data connection. It takes a
 * socket connected elsewhere (attach), or, made active, connects to the remote host (the host when
 * none is set) and port itself, over TLS when secure, with the certificate of the store set; unless
 * it listens, that is, waits for its peer to be attached. Once active, its own thread fires
 * onStart, then reads what arrives while receiving into onData (in line mode one line at a time,
 * without the EOL), and fires onFinish when the connection ends.
 */
abstract class DataChannel {
  /** No end of line: received bytes are handed on as they arrive. */
  public static final byte[] NO_EOL = new byte[0];

  /** CRLF. */
  public static final byte[] LINE_EOL = { 13, 10 };

  /** The component the channel belongs to. */
  protected final Object parent;

  /** What a handler holds back for a later start; 0 for nothing. */
  protected int pendingState;

  private String host;
  private String localHost;
  private String remoteHost;
  private int remotePort;
  private boolean secure;
  private String certStore;
  private int certStoreType;
  private String certSubject;
  private boolean lineMode;
  private byte[] eol = NO_EOL;
  private int bufferSize = 2048;
  private boolean listening;
  private int logLevel;
  private int finishCode;
  private volatile boolean receiving;
  private volatile Socket socket;
  private volatile Thread worker;

  protected DataChannel(Object parent) {
    this.parent = parent;
  }

  public void setLineMode(boolean lineMode) {
    this.lineMode = lineMode;
  }

  public void setEol(byte[] eol) {
    this.eol = eol == null ? NO_EOL : eol;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setLocalHost(String localHost) {
    this.localHost = localHost;
  }

  public void setRemoteHost(String remoteHost) {
    this.remoteHost = remoteHost;
  }

  public void setRemotePort(int remotePort) {
    this.remotePort = remotePort;
  }

  public void setSecure(boolean secure) {
    this.secure = secure;
  }

  /** The client certificate sent over TLS: a store of the type CertificateBuilder.TYPES numbers. */
  public void setCertStore(String certStore) {
    this.certStore = certStore;
  }

  public void setCertStoreType(int certStoreType) {
    this.certStoreType = certStoreType;
  }

  public void setCertSubject(String certSubject) {
    this.certSubject = certSubject;
  }

  /** Whether what arrives is read; a connection that neither sends nor reads ends after onStart. */
  public void setReceiving(boolean receiving) {
    this.receiving = receiving;
  }

  /** From 1 on, the channel tells onLog when it connects and closes. */
  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  /** Whether the channel waits for its peer's socket to be attached instead of connecting. */
  public void setListening(boolean listening) {
    this.listening = listening;
  }

  /** 2 while the channel waits for its peer, else 1. */
  protected int getMode() {
    return listening ? 2 : 1;
  }

  public boolean isConnected() {
    Socket s = socket;
    return s != null && !s.isClosed();
  }

  /** The connection's socket, connected elsewhere. */
  protected void attach(Socket socket) {
    this.socket = socket;
  }

  /**
   * Opens the connection as setActive(true) does (skipFile is the handler's; the channel has no
   * file).
   */
  public void open(boolean skipFile) throws ArchiveException {
    setActive(true, false);
  }

  /**
   * true starts the connection's thread, if it is not running (a listening channel waits for its
   * peer's socket); false closes the connection. With wait, the call returns when the thread has
   * ended.
   */
  public void setActive(boolean active, boolean wait) {
    if (!active) {
      close();
    } else if (worker == null && (socket != null || !listening)) {
      worker = new Thread(this::run, "data connection of " + parent);
      worker.setDaemon(true);
      worker.start();
    }
    if (wait) {
      join();
    }
  }

  /** Ends the connection; onFinish gets the code. */
  protected void complete(int code) {
    finishCode = code;
    close();
  }

  /** Closes the connection if one is under way; with wait, returns when its thread has ended. */
  public void dispose(boolean wait) {
    if (!isIdle()) {
      close();
    }
    if (wait) {
      join();
    }
  }

  private void join() {
    Thread t = worker;
    if (t != null && t != Thread.currentThread()) {
      try {
        t.join();
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /** Lets the other threads go on while a handler waits; the channel's events come on its own thread. */
  protected void doEvents() {
    try {
      Thread.sleep(1);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  /** Sends the bytes; kind tells what they are (3 a transfer's data), which a socket sends alike. */
  protected void send(byte[] b, int off, int len, int kind) throws IOException {
    Socket s = socket;
    if (s == null) {
      throw new IOException("The connection is closed.");
    }
    s.getOutputStream().write(b, off, len);
    s.getOutputStream().flush();
  }

  private void run() {
    Socket s = socket;
    try {
      if (s == null) {
        try {
          socket = s = connect();
        } catch (Exception ex) {
          String message = "Could not connect to " + target() + ":" + remotePort + ": " + StringUtils.describe(ex);
          onStart(1, message);
          onError(1, message);
          return;
        }
      }
      if (logLevel > 0) {
        onLog("Connected to " + SocketInfo.hostOf(s) + ":" + SocketInfo.portOf(s));
      }
      onStart(0, null);
      InputStream in = s.getInputStream();
      byte[] buf = new byte[bufferSize > 0 ? bufferSize : 2048];
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      while (receiving && s == socket) {
        int n = in.read(buf);
        if (n < 0) {
          break;
        }
        if (!lineMode || eol.length == 0) {
          onData(Arrays.copyOf(buf, n), false);
          continue;
        }
        for (int i = 0; i < n; i++) {
          line.write(buf[i]);
          if (endsWithEol(line)) {
            byte[] l = line.toByteArray();
            line.reset();
            onData(Arrays.copyOf(l, l.length - eol.length), false);
          }
        }
      }
      if (line.size() > 0 && s == socket) {
        onData(line.toByteArray(), true);
      }
    } catch (Exception ex) {
      // A connection the channel closed itself ends its read so; any other failure is told.
      if (s == socket) {
        onException(ex);
      }
    } finally {
      close();
      if (s != null && logLevel > 0) {
        onLog("Closed the connection to " + SocketInfo.hostOf(s));
      }
      int code = finishCode;
      finishCode = 0;
      try {
        onFinish(code, null);
      } finally {
        worker = null;
      }
    }
  }

  private boolean endsWithEol(ByteArrayOutputStream line) {
    if (line.size() < eol.length) {
      return false;
    }
    byte[] b = line.toByteArray();
    return Arrays.equals(b, b.length - eol.length, b.length, eol, 0, eol.length);
  }

  private String target() {
    return StringUtils.isNullOrEmpty(remoteHost) ? host : remoteHost;
  }

  private Socket connect() throws Exception {
    Socket s;
    if (!secure) {
      s = new Socket();
    } else if (StringUtils.isNullOrEmpty(certStore)) {
      s = SSLSocketFactory.getDefault().createSocket();
    } else {
      CertificateBuilder cert = new CertificateBuilder();
      cert.load(certStoreType, certStore, "", certSubject);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(cert.toKeyStore(new char[0]), new char[0]);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(kmf.getKeyManagers(), null, null);
      s = context.getSocketFactory().createSocket();
    }
    if (s instanceof SSLSocket) {
      SSLParameters params = ((SSLSocket) s).getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      ((SSLSocket) s).setSSLParameters(params);
    }
    if (!StringUtils.isNullOrEmpty(localHost)) {
      s.bind(new InetSocketAddress(localHost, 0));
    }
    s.connect(new InetSocketAddress(target(), remotePort));
    return s;
  }

  private void close() {
    Socket s = socket;
    socket = null;
    if (s != null) {
      try {
        s.close();
      } catch (IOException ex) {
        // closed in any case
      }
    }
  }

  /** Progress of a transfer in percent; the channel knows no sizes and fires none itself. */
  public void onProgress(int percent) {
  }

  /** Whether the channel has nothing under way. */
  protected abstract boolean isIdle();

  /** Takes a socket accepted for the connection; false when it cannot be used. */
  protected abstract boolean accept(Socket sock);

  /** The connection is up (ev 0), or could not be made (ev 1, details why). */
  public abstract void onStart(int ev, String details);

  /** The connection has ended, with the code complete gave (0 otherwise). */
  public abstract void onFinish(int ev, String message);

  /** Bytes received; queue is true for a last line without an EOL, handed on at the end. */
  public abstract void onData(byte[] data, boolean queue);

  public abstract void onError(int ev, String message);

  public abstract void onException(Exception ex);

  public abstract void onLog(String message);
}
