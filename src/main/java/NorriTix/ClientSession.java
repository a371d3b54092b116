package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * One client of the MySQL server: the handshake and login (mysql_native_password), then the
 * commands of the client, each answered with its packets. COM_QUERY runs through
 * StatementExecutor; COM_INIT_DB and COM_PING through LoggingCommand.
 */
public class ClientSession implements Runnable {
  static final int CLIENT_LONG_PASSWORD = 1, CLIENT_CONNECT_WITH_DB = 8, CLIENT_PROTOCOL_41 = 0x200,
      CLIENT_TRANSACTIONS = 0x2000, CLIENT_SECURE_CONNECTION = 0x8000, CLIENT_MULTI_STATEMENTS = 0x10000,
      CLIENT_MULTI_RESULTS = 0x20000, CLIENT_PLUGIN_AUTH = 0x80000;
  static final int SERVER_CAPABILITIES = CLIENT_LONG_PASSWORD | CLIENT_CONNECT_WITH_DB | CLIENT_PROTOCOL_41
      | CLIENT_TRANSACTIONS | CLIENT_SECURE_CONNECTION | CLIENT_MULTI_STATEMENTS | CLIENT_MULTI_RESULTS
      | CLIENT_PLUGIN_AUTH;
  static final String NATIVE_PASSWORD = "mysql_native_password";

  private final MySqlProvider server;
  private final Socket socket;
  private final int id;
  private final ConnectionListener events;
  private final SessionState state = new SessionState();
  private final DatabaseCatalog catalog;
  private final ServerLog log;
  private final StatementCache statements = new StatementCache();
  private final ResolverConfig settings = new ResolverConfig();
  private InputStream in;
  private OutputStream out;
  private int sequence;
  private int capabilities;

  public ClientSession(MySqlProvider server, Socket socket, int id, ConnectionListener events) {
    this.server = server.forSession();
    this.socket = socket;
    this.id = id;
    this.events = events;
    this.catalog = server.databases.open(this);
    this.log = new ServerLog(server.getService());
  }

  public String getConnectionId() {
    return "" + id;
  }

  public MySqlProvider getServer() {
    return server;
  }

  public SessionState getState() {
    return state;
  }

  public DatabaseCatalog getCatalog() {
    return catalog;
  }

  /**
   * The capability flags the client and the server share.
   */
  public int getCapabilities() {
    return capabilities;
  }

  /**
   * The settings the session's statements are resolved to their databases with.
   */
  public ResolverConfig getSettings() {
    return settings;
  }

  /**
   * The database of statements that name none: the session's current one, else the daemon's.
   */
  public boolean hasDefaultDatabase() {
    return getDefaultDatabase() != null;
  }

  public String getDefaultDatabase() {
    if (state.database != null) {
      return state.database.getName();
    }
    return server.databases.getDatabases().isEmpty() ? null : server.databases.getDatabases().get(0).getName();
  }

  public boolean hasDatabase(String name) {
    return server.databases.find(name) != null;
  }

  public QueryMonitor getMonitor() {
    return null;
  }

  /**
   * The database whose handler answers SELECT LAST_INSERT_ID(); none is kept.
   */
  public String getIdentityDatabase() {
    return null;
  }

  @Override
  public void run() {
    String host = socket.getInetAddress().getHostAddress();
    try {
      in = socket.getInputStream();
      out = socket.getOutputStream();
      QueryEngine.setProvider(server);
      boolean[] reject = new boolean[1];
      events.onConnectionRequest(host, socket.getPort(), reject);
      if (!reject[0] && login(host)) {
        events.onConnected(host, socket.getPort(), state.user.getName());
        while (serve()) {
        }
      }
      events.onDisconnected(host, socket.getPort(), getConnectionId());
    } catch (Exception ex) {
      events.onError(host, socket.getPort(), StringUtils.describe(ex));
    } finally {
      close();
    }
  }

  public void close() {
    try {
      socket.close();
      catalog.close();
    } catch (Exception ex) {
      // the connection is gone either way
    }
  }

  /**
   * The handshake: the server's greeting with a scramble, the client's answer with its user,
   * password hash and database, then OK or the error that refuses it.
   */
  private boolean login(String host) throws Exception {
    byte[] scramble = new byte[20];
    SecureRandom random = new SecureRandom();
    for (int i = 0; i < scramble.length; i++) {
      scramble[i] = (byte) (33 + random.nextInt(94));
    }
    ByteStreamWriter w = new ByteStreamWriter();
    w.writeByte(10);
    w.writeNullTerminatedString(server.settings.get(VariableScope.SERVER_VERSION), Encoding.UTF8);
    w.writeInt(id);
    w.writeBytes(Arrays.copyOf(scramble, 8));
    w.writeByte(0);
    w.writeShort(SERVER_CAPABILITIES & 0xFFFF);
    w.writeByte(Encoding.UTF8.getCollation());
    w.writeShort(StatusInfo.AUTOCOMMIT);
    w.writeShort(SERVER_CAPABILITIES >>> 16);
    w.writeByte(21);
    w.writeBytes(new byte[10]);
    w.writeBytes(Arrays.copyOfRange(scramble, 8, 20));
    w.writeByte(0);
    w.writeNullTerminatedString(NATIVE_PASSWORD, Encoding.UTF8);
    sequence = 0;
    send(w);

    byte[] p = readPacket();
    int[] pos = { 32 };
    capabilities = readInt(p, 0, 4) & SERVER_CAPABILITIES;
    String user = readNullTerminated(p, pos);
    int length = p[pos[0]++] & 0xFF;
    byte[] auth = Arrays.copyOfRange(p, pos[0], pos[0] + length);
    pos[0] += length;
    String database = (capabilities & CLIENT_CONNECT_WITH_DB) != 0 && pos[0] < p.length ? readNullTerminated(p, pos) : "";
    String plugin = (capabilities & CLIENT_PLUGIN_AUTH) != 0 && pos[0] < p.length ? readNullTerminated(p, pos) : NATIVE_PASSWORD;
    if (!NATIVE_PASSWORD.equals(plugin)) {
      // ask the client to answer the scramble as mysql_native_password
      w = new ByteStreamWriter();
      w.writeByte(0xFE);
      w.writeNullTerminatedString(NATIVE_PASSWORD, Encoding.UTF8);
      w.writeBytes(scramble);
      w.writeByte(0);
      send(w);
      auth = readPacket();
    }
    state.user = new User(user, host);
    if (!server.isUser(user, scramble, auth)) {
      String message = LocalizedMessages3.formatMessage(LocalizedMessages3.ACCESS_DENIED, user, host,
          "(using password: " + (auth.length > 0 ? "YES" : "NO") + ")");
      log.write(0, getConnectionId(), message);
      new ErrorResponse(this, new SqlError(1045, "28000", message)).write(this);
      return false;
    }
    if (!StringUtils.isNullOrEmpty(database)) {
      state.database = server.databases.find(database);
      if (state.database == null) {
        new ErrorResponse(this, SqlError.UNKNOWN_DATABASE.withMessage(
            LocalizedMessages3.formatMessage("Unknown database '{0}'.", database))).write(this);
        return false;
      }
    }
    new StatusResponse(this, new StatusInfo(0), false).write(this);
    return true;
  }

  /**
   * Reads one command and answers it; false when the client quits.
   */
  private boolean serve() throws Exception {
    byte[] p;
    try {
      sequence = 0;
      p = readPacket();
    } catch (EOFException ex) {
      return false;
    }
    int type = p.length == 0 ? 0 : p[0] & 0xFF;
    String text = new String(p, 1, Math.max(0, p.length - 1), StandardCharsets.UTF_8);
    Response response;
    try {
      switch (type) {
      case CommandPacket.COM_QUIT:
        return false;
      case CommandPacket.COM_INIT_DB:
        response = new LoggingCommand(log, this, new StatementExecutor(log, this))
            .execute(new CommandPacket(type, "USE `" + text.replace("`", "``") + "`"));
        break;
      case CommandPacket.COM_PING:
        response = new LoggingCommand(log, this, new StatementExecutor(log, this)).execute(new CommandPacket(type, ""));
        break;
      case CommandPacket.COM_QUERY:
        if (server.getService().licenseError != null) {
          response = new ErrorResponse(this, new SqlError(1045, "28000", server.getService().licenseError));
        } else {
          response = statements.handle(log, this, text);
          if (response == null) {
            response = new StatementExecutor(log, this).execute(new CommandPacket(type, text));
          }
        }
        break;
      default:
        response = new ErrorResponse(this, new SqlError(1047, "08S01", LocalizedMessages3.formatMessage(LocalizedMessages3.NOT_SUPPORTED)));
      }
    } catch (Exception ex) {
      log.write(0, getConnectionId(), StringUtils.describe(ex));
      response = new ErrorResponse(this, SqlError.fromException(ex));
    }
    response.write(this);
    return true;
  }

  /**
   * Sends the packet the writer holds, with the next sequence number.
   */
  public void send(ByteStreamWriter w) throws IOException {
    out.write(w.buildHeader((byte) sequence++));
    out.flush();
  }

  private byte[] readPacket() throws IOException {
    byte[] header = readFully(4);
    int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16;
    sequence = (header[3] & 0xFF) + 1;
    return readFully(length);
  }

  private byte[] readFully(int n) throws IOException {
    byte[] b = new byte[n];
    int read = 0;
    while (read < n) {
      int r = in.read(b, read, n - read);
      if (r < 0) {
        throw new EOFException();
      }
      read += r;
    }
    return b;
  }

  private static int readInt(byte[] p, int at, int size) {
    int v = 0;
    for (int i = size - 1; i >= 0; i--) {
      v = v << 8 | (p[at + i] & 0xFF);
    }
    return v;
  }

  private static String readNullTerminated(byte[] p, int[] pos) {
    int start = pos[0];
    while (pos[0] < p.length && p[pos[0]] != 0) {
      pos[0]++;
    }
    String s = new String(p, start, pos[0] - start, StandardCharsets.UTF_8);
    pos[0]++;
    return s;
  }

  /**
   * The mysql_native_password answer to a scramble: SHA1(password) XOR
   * SHA1(scramble + SHA1(SHA1(password))); empty for an empty password.
   */
  public static byte[] scramble(String password, byte[] scramble) throws Exception {
    if (StringUtils.isNullOrEmpty(password)) {
      return new byte[0];
    }
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    byte[] stage1 = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
    byte[] stage2 = sha1.digest(stage1);
    sha1.update(scramble);
    byte[] mix = sha1.digest(stage2);
    for (int i = 0; i < mix.length; i++) {
      mix[i] ^= stage1[i];
    }
    return mix;
  }
}
