package NorriTix;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

import rssbus.RSBException;

/**
 * A remoting service: checks the licence, then serves the driver's tables to clients over a wire
 * protocol through the server createServer makes. Options (as the help texts of
 * LocalizedMessages3 name them): -port, -connection (the driver's connection string), -user,
 * -password, -database, -verbosity, -logfile.
 */
public abstract class RemotingServiceBase {
  protected String productName = "REST";
  protected String runtimeKey = "";
  protected boolean licensed;
  /**
   * The licence check's answer to each query when the check refused the daemon; null before the
   * check has run.
   */
  protected String licenseError;
  protected final Hashtable<String, String> options = new Hashtable<String, String>();
  protected RemotingServer server;
  private ResponseFetcher provider;
  private final Hashtable<String, Boolean> closed = new Hashtable<String, Boolean>();
  private PrintStream out = System.out;

  public abstract void checkLicense() throws Exception;

  protected abstract String getServiceName();

  public abstract String getDescription();

  protected abstract RemotingServer createServer();

  public RemotingServiceBase() {
    options.put("port", "3306");
    options.put("database", productName);
    options.put("user", "");
    options.put("password", "");
    options.put("verbosity", "1");
  }

  /**
   * A machine licensed for the given product licenses the daemon; any other licence type is
   * refused.
   */
  protected void checkLicenseType(String licType, String product) throws Exception {
    if (product.equalsIgnoreCase(licType)) {
      licensed = true;
    } else {
      throw new RSBException("License", LicenseChecker.getLicenseDesc());
    }
  }

  /**
   * Reads the options "-name value" of the command line.
   */
  public void setOptions(String[] args) throws Exception {
    for (int i = 0; i < args.length; i++) {
      if (!args[i].startsWith("-") || i + 1 >= args.length) {
        throw new RSBException("Remoting", LocalizedMessages3.formatMessage(LocalizedMessages3.ERROR_FORMAT, args[i]));
      }
      options.put(args[i].substring(1).toLowerCase(), args[++i]);
    }
    if (StringUtils.isNullOrEmpty(options.get("connection"))) {
      throw new RSBException("Remoting", LocalizedMessages3.formatMessage(LocalizedMessages3.CONNECTION_STRING_EMPTY));
    }
  }

  public String getOption(String name) {
    return options.get(name);
  }

  /**
   * Runs the daemon as users run it: the licence check, then the server.
   */
  public void start() throws Exception {
    checkLicense();
    if (!licensed) {
      licenseError = LicenseChecker.getLicenseDesc();
    }
    serve();
  }

  /**
   * The step after the licence check: makes the server and sets it listening on the port.
   */
  public void serve() throws Exception {
    logMessage(LocalizedMessages3.formatMessage(LocalizedMessages3.SERVER_STARTING, getServiceName()));
    server = createServer();
    server.start(this, Integer.parseInt(options.get("port")));
    logMessage(LocalizedMessages3.formatMessage(LocalizedMessages3.SERVER_RUNNING_ON_PORT, getServiceName(), "" + server.getPort()));
  }

  public void stop() throws Exception {
    if (server != null) {
      server.stop();
    }
  }

  public RemotingServer getServer() {
    return server;
  }

  /**
   * A new connection of the driver, from the connection string of the options.
   */
  public Connection openConnection() throws Exception {
    String cs = options.get("connection");
    return DriverManager.getConnection(cs.startsWith("jdbc:") ? cs : "jdbc:rest:" + cs);
  }

  /**
   * Registers the provider of the sessions' handlers under "ProviderBase"; by default a handler
   * runs on a connection of the driver.
   */
  public void registerProvider(String providerName, ResponseFetcher provider) {
    if (StringUtils.equalsIgnoreCase("ProviderBase", providerName)) {
      this.provider = provider;
    }
  }

  /**
   * The handler of a session's database.
   */
  public Handler createHandler(String database, String connectionId) {
    try {
      return provider == null ? new Handler(this) : provider.fetch(options.get("connection"), database, connectionId, "");
    } catch (Exception ex) {
      throw new IllegalStateException(StringUtils.describe(ex), ex);
    }
  }

  public void setClosed(String host, boolean isClosed) {
    closed.put(host, isClosed);
  }

  public void logInfo(String host, int port, String format, String[] args) {
    if (StringUtils.toInt(options.get("verbosity"), 1) >= 2) {
      logMessage(LocalizedMessages3.formatMessage(format, (Object[]) args));
    }
  }

  public void logError(String host, int port, String format, String[] args) {
    logMessage(LocalizedMessages3.formatMessage(format, (Object[]) args));
  }

  /**
   * Writes a line to the log file of the logfile option, else to the console.
   */
  public synchronized void logMessage(String message) {
    String file = options.get("logfile");
    if (StringUtils.isNullOrEmpty(file)) {
      out.println(message);
      return;
    }
    try (java.io.FileWriter w = new java.io.FileWriter(file, true)) {
      w.write(message + StringUtils.LINE_SEPARATOR);
    } catch (java.io.IOException ex) {
      out.println(LocalizedMessages3.formatMessage(LocalizedMessages3.LOG_WRITE_FAILED, file, ex.getMessage()));
      out.println(message);
    }
  }
}
