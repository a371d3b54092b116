/*
 * Holds message texts as constants and a table from each text to the text used for Japanese.
 * localize returns the table entry when the language is MessageFormatter.JAPANESE and returns the
 * input otherwise. The static formatMessage and createException hand the shared INSTANCE to
 * MessageFormatter. getStackTraceText renders a throwable and its chain of causes in the style of
 * Throwable.printStackTrace, folding the frames a cause shares with the throwable that wraps it
 * and cutting off a chain that loops back.
 */
package NorriTix;

import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;

import rssbus.RSBException;

public class LocalizedMessages3 implements Localizer {
  //General
  public static final String READ_STREAM_ERROR = "Cannot read bytes from the stream.";
  public static final String WRITE_STREAM_ERROR = "Cannot write bytes to the stream.";
  public static final String REQUEST_TIMEOUT = "The request operation timed out.";
  public static final String NOT_SUPPORTED = "This operation is not supported.";
  public static final String PROTOCOL_NOT_SUPPORTED = 
      "The {0} protocol is not supported in this version of {1}.";
  public static final String LOG_WRITE_FAILED = 
      "The remoting server can't write to the log file at '{0}'. Error: {1}.";
  
  //Connection tester
  public static final String CONNECTION_STRING_EMPTY = "The connection string cannot be empty.";
  public static final String DATABASE_CONNECTION_STRING = "The database [{0}] connection string is {1}.";
  public static final String CONNECTION_TEST_OK = "Connection test successful.";
  
  //Configuration class
  public static final String SERVER_RUNNING_ON_PORT = "{0} running on port {1}.";
  public static final String SERVER_STARTING = "{0} remoting server is starting.";
  public static final String LOCAL_PORT = "Local port: {0}.";
  public static final String ERROR_FORMAT = "Error: {0}";
  public static final String DAEMON_START_FAILED = "The remoting daemon cannot be started.";
  
  //CommandOptions
  public static final String HELP_DISPLAY = "Display this help and exit.";
  /**
   * Texts built from several concatenated literals are keyed by the joined string.
   */
  public static final String DATABASE_OPTION_HELP = 
      "The database that clients will use to connect. " + 
      "If multiple databases are specified in the config file, connections are " + 
      "allowed to only the database specified on the command line.";
  public static final String USER_OPTION_HELP = 
      "The user allowed to connect. Use a configuration file to configure multiple " + 
      "users. If a user is specified on the command line, then only that user " + 
      "is given access.";
  public static final String PASSWORD_OPTION_HELP = 
      "The password for the user specified with the user option. If both user and " + 
      "password are set on the command line, the users section in the config file is ignored.";
  public static final String CONNECTION_STRING_OPTION_HELP = 
      "The connection string used to connect to the data source being surfaced.  " +
      "If no connection string is specified on the command line, the connection string is read from the config file.";
  
  public static final String PORT_OPTION_HELP =
      "The port number to use to listen for TCP/IP connections. The default is 3306.";
  public static final String MAX_CONNECTIONS_OPTION_HELP = 
      "The maximum number of allowed TCP/IP connections. The default value is 25 connections.";
  public static final String SESSION_TIMEOUT_OPTION_HELP = 
      "The session timeout time in seconds. The default is 20.";
  public static final String INACTIVITY_TIMEOUT_OPTION_HELP = 
      "The client inactivity timeout time in seconds. The default is 7200.";
  public static final String CONFIG_PATH_OPTION_HELP = 
      "The path of the configuration file for the daemon.";
  public static final String PROTOCOL_OPTION_HELP = 
      "The protocol used for remoting. The options are MYSQL or TDS. " + 
      "The default value is MYSQL.";
  public static final String LOGFILE_OPTION_HELP = 
      "The path of the logfile.";
  public static final String VERBOSITY_OPTION_HELP = 
      "The verbosity of the log. The options are 1 (errors only) or 2 (informational). " + 
      "The default is 1.";
  public static final String TEST_DATABASE_OPTION_HELP = 
      "The database to test the connection with. If this property is not specified, " + 
      "the default database is used.";
  
  public static final String NODE_ID_OPTION_HELP = 
      "Displays the NodeId of this machine.";
  public static final String BUILD_NUMBER_OPTION_HELP = 
      "Displays the build number of this JDBC driver.";
  public static final String VERSION_OPTION_HELP = 
      "Displays the version of the driver.";
  public static final String LICENSE_OPTION_HELP = 
      "Installs the license on this machine. This option will prompt you " + 
      "for the type of license and other details.";
  
  public static final String INSTALL_SERVICE_HELP = 
      "Install remoting service.";
  public static final String UNINSTALL_SERVICE_HELP = 
      "Uninstall remoting service.";
  
  //TdsPlugin
  public static final String INCOMING_CONNECTION_MSG = "Incoming connection request " + 
      "from {0}:{1}.";
  public static final String USER_CONNECTED_MSG = "User {0} connected from {1}:{2}.";
  public static final String DSN_NOT_FOUND = "The DSN '{0}' does not exist.";
  public static final String STATEMENT_SUCCESS = "The {0} was successful: {1} affected " + 
      "results ({2} ms).";
  public static final String STATEMENT_FAILED = "The {0} failed: {1}. Error: {2}.";
  public static final String QUERY_FAILED = "The query failed: '{0}'.";
  public static final String DATABASE_NOT_FOUND = "The database '{0}' doesn't exist.";
  public static final String INVALID_OPERATION = "Invalid operation.";
  public static final String DATABASE_SELECTED = "Selected database '{0}'.";

  //Other
  public static final String ACCESS_DENIED = "Access denied for user '{0}'@'{1}'. {2}";
  public static final String USER_PERMISSION_DENIED = "The user {0} does not have the permission for {1}";
  public static final String INVALID_PARAMETER_VALUE = "The '{0}' value for parameter {1} in function '{2}' is invalid.";
  public static final String MULTI_DATABASE_QUERY_NOT_SUPPORTED = "The Query on multiple databases is not supported.";
  
  /**
   * Public, static and not final; formatMessage and createException always use whatever instance
   * this field holds at the time of the call.
   */
  public static LocalizedMessages3 INSTANCE = new LocalizedMessages3();
  
  /**
   * Hashtable rejects null keys and values and synchronizes each call; the table is filled only in
   * the constructor.
   */
  private Hashtable<String, String> translations = null;
  
  /**
   * Protected, so code outside the package can build further instances only through subclasses.
   */
  protected LocalizedMessages3() {
    this.translations = new Hashtable<String, String>();
    
    // An entry that maps a text to itself leaves the text as is; others substitute a different
    // text. SERVER_RUNNING_ON_PORT maps to itself, so the port argument appears.
    translations.put(READ_STREAM_ERROR, READ_STREAM_ERROR);
    translations.put(WRITE_STREAM_ERROR, WRITE_STREAM_ERROR);
    // Entries whose value differs from the key keep the same placeholders, so the same arguments
    // fit either text.
    translations.put(REQUEST_TIMEOUT, "The request operation is timeout.");
    translations.put(NOT_SUPPORTED, "The operation is not supported.");
    translations.put(PROTOCOL_NOT_SUPPORTED, PROTOCOL_NOT_SUPPORTED);
    translations.put(LOG_WRITE_FAILED, LOG_WRITE_FAILED);
    
    translations.put(CONNECTION_STRING_EMPTY, CONNECTION_STRING_EMPTY);
    translations.put(DATABASE_CONNECTION_STRING, DATABASE_CONNECTION_STRING);
    translations.put(CONNECTION_TEST_OK, "Test connection successful.");
    translations.put(SERVER_RUNNING_ON_PORT, SERVER_RUNNING_ON_PORT);
    translations.put(SERVER_STARTING, SERVER_STARTING);
    translations.put(LOCAL_PORT, LOCAL_PORT);
    translations.put(ERROR_FORMAT, ERROR_FORMAT);
    translations.put(DAEMON_START_FAILED, "The remoting daemon could not be started.");
    
    translations.put(HELP_DISPLAY, HELP_DISPLAY);
    translations.put(DATABASE_OPTION_HELP, DATABASE_OPTION_HELP);
    translations.put(USER_OPTION_HELP, USER_OPTION_HELP);
    translations.put(PASSWORD_OPTION_HELP, PASSWORD_OPTION_HELP);
    translations.put(CONNECTION_STRING_OPTION_HELP, CONNECTION_STRING_OPTION_HELP);
    translations.put(PORT_OPTION_HELP, PORT_OPTION_HELP);
    translations.put(MAX_CONNECTIONS_OPTION_HELP, MAX_CONNECTIONS_OPTION_HELP);
    translations.put(SESSION_TIMEOUT_OPTION_HELP, SESSION_TIMEOUT_OPTION_HELP);
    translations.put(CONFIG_PATH_OPTION_HELP, "The path of configuration file for the daemon.");
    translations.put(PROTOCOL_OPTION_HELP, "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
    translations.put(LOGFILE_OPTION_HELP, LOGFILE_OPTION_HELP);
    translations.put(VERBOSITY_OPTION_HELP, "The verbosity of the log. " + 
        "The options are 1 (errors only), 2 (informational). The default is 1.");
    translations.put(TEST_DATABASE_OPTION_HELP, TEST_DATABASE_OPTION_HELP);
    
    translations.put(NODE_ID_OPTION_HELP, NODE_ID_OPTION_HELP);
    translations.put(VERSION_OPTION_HELP, VERSION_OPTION_HELP);
    translations.put(LICENSE_OPTION_HELP, LICENSE_OPTION_HELP);

    translations.put(INSTALL_SERVICE_HELP, INSTALL_SERVICE_HELP);
    translations.put(UNINSTALL_SERVICE_HELP, UNINSTALL_SERVICE_HELP);
    
    translations.put(INCOMING_CONNECTION_MSG, "Incoming connection request from: {0}:{1}.");
    translations.put(USER_CONNECTED_MSG, "User {0} connected from {1}:{2}.");
    translations.put(QUERY_FAILED, "The query fails, the reason is '{0}'.");
    translations.put(STATEMENT_SUCCESS, STATEMENT_SUCCESS);
    translations.put(STATEMENT_FAILED, STATEMENT_FAILED);
    translations.put(DSN_NOT_FOUND, DSN_NOT_FOUND);
    translations.put(DATABASE_NOT_FOUND, DATABASE_NOT_FOUND);
    translations.put(INVALID_OPERATION, INVALID_OPERATION);
    translations.put(DATABASE_SELECTED, DATABASE_SELECTED);
    
    //Japanese.
    translations.put(ACCESS_DENIED, "ユーザー'{0}'@'{1}'." + 
        "{2}に対して、アクセスが却下されました。");
    //English
    translations.put(USER_PERMISSION_DENIED, USER_PERMISSION_DENIED);
    translations.put(INVALID_PARAMETER_VALUE, INVALID_PARAMETER_VALUE);
    translations.put(MULTI_DATABASE_QUERY_NOT_SUPPORTED, MULTI_DATABASE_QUERY_NOT_SUPPORTED);
  }
  
  @Override
  public String localize(String language, String message) {
    String res = message;
    
    // Only MESSAGE_FORMATTER.LANGUAGE messages are looked up; any other id, or a text with no
    // entry, returns message unchanged. language must be non-null. When the language matches, message
    // must also be non-null, because Hashtable rejects null keys.
    if (language.equals(MessageFormatter.JAPANESE)) {
      String tmp1 = translations.get(message);
      // An empty entry falls back to the original text, just as a missing one does.
      if (!StringUtils.isNullOrEmpty(tmp1)) {
        res = tmp1;
      }
    }
    
    return res;
  }
  
  /**
   * Delegates to MessageFormatter with this class as the localizer.
   */
  public static String formatMessage(String message, Object... args) {
    return MessageFormatter.format(INSTANCE, message, args);
  }
  
  /**
   * The exception is returned for the caller to throw.
   */
  public static RSBException createException(String messageId, String message, Object... args) {
    return MessageFormatter.createException(INSTANCE, messageId, message, args);
  }

  /**
   * exception must be non-null, since its message is read first.
   */
  public static String getStackTraceText(Throwable exception) {
    StringBuilder sb = new StringBuilder();
    appendThrowable(sb, exception);
    
    // Returns one string whose lines are each ended with StringUtils.LINE_SEPARATOR, the last line
    // included.
    return sb.toString();
  }
  
  private static void appendThrowable(StringBuilder sb, Throwable th) {
    // A null message is written as the text null, as StringBuilder.append does for a null string.
    sb.append(th.getMessage()).append(StringUtils.LINE_SEPARATOR);
    // Compared by identity, not equals, so only the same object counts as seen; the set is shared
    // down the whole cause chain.
    Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
    visited.add(th);

    // A null trace is treated as empty so the loop here and the frame comparison in appendCause
    // work on every throwable.
    StackTraceElement[] stackTrace = th.getStackTrace() != null ? th.getStackTrace() : new StackTraceElement[0];
    
    // Every frame of the top throwable is printed; only causes fold their shared frames.
    for (StackTraceElement traceElement : stackTrace) {
      sb.append("\tat " + traceElement).append(StringUtils.LINE_SEPARATOR);
    }

    Throwable ourCause = th.getCause();
    if (ourCause != null) {
      // The enclosing trace goes along so the cause can leave out the frames it shares with it.
      appendCause(sb, ourCause, CAUSED_BY_PREFIX, stackTrace, visited);
    }
  }

  /**
   * Label put before each cause's message.
   */
  private final static String CAUSED_BY_PREFIX = "Caused by: "; 
  
  /**
   * Prints one cause under causeLabel, then recurses into its own cause; th, causedTrace and
   * visited must be non-null.
   */
  private static void appendCause(StringBuilder sb, Throwable th, String causeLabel, StackTraceElement[] causedTrace, Set<Throwable> visited) {
    // A cause already printed ends the output with a one-line marker instead of recursing forever.
    if (visited.contains(th)) {
      sb.append("\t[CIRCULAR REFERENCE:" + th.getMessage() + "]").append(StringUtils.LINE_SEPARATOR);
      
      return;
    }
    
    visited.add(th);

    StackTraceElement[] trace = th.getStackTrace() != null ? th.getStackTrace() : new StackTraceElement[0];
    // m and n walk back from the last frame of each trace while the frames match, so they stop
    // just before the common tail.
    int m = trace.length - 1, n = causedTrace.length - 1;
    while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
      m--; n--;
    }
    
    // For a cause with 10 frames whose last 6 equal the last 6 of its enclosing trace, m stops at
    // 3, so frames 0 to 3 print and framesInCommon is 10 - 1 - 3 = 6, shown as "... 6 more".
    int framesInCommon = trace.length - 1 - m;
    sb.append(causeLabel).append(th.getMessage()).append(StringUtils.LINE_SEPARATOR);
    for (int i = 0; i <= m; i++) {
      sb.append("\tat " + trace[i]).append(StringUtils.LINE_SEPARATOR);
    }
    
    // When no frame is shared, the summary line is left out.
    if (framesInCommon != 0) {
      sb.append("\t... " + framesInCommon + " more").append(StringUtils.LINE_SEPARATOR);
    }

    Throwable ourCause = th.getCause();
    if (ourCause != null) {
      // Each cause is compared against the trace of the throwable directly above it, not the top
      // one; recursion depth grows with the chain length and is bounded by the visited set.
      appendCause(sb, ourCause, CAUSED_BY_PREFIX, trace, visited);
    }
  }
}
