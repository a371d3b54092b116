package NorriTix;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * The MySQL side of the daemon: its databases, users and variables, shared by the sessions.
 */
public class MySqlProvider {
  /**
   * The GLOBAL and SESSION variables.
   */
  public static class Variables {
    public final VariableScope global;
    public final VariableScope session = new VariableScope(false);

    Variables(VariableScope global) {
      this.global = global;
    }
  }

  public final DatabaseCatalog databases;
  public final TransactionLog transactions;
  public final Hashtable<String, String> settings = new Hashtable<String, String>();
  public final Hashtable<String, String> sessionValues = new Hashtable<String, String>();
  private final Variables variables;
  private final VariableScope user = new VariableScope(true);
  private final RemotingServiceBase service;

  public MySqlProvider(RemotingServiceBase service) {
    this.service = service;
    this.variables = new Variables(new VariableScope(false));
    this.transactions = new TransactionLog(service);
    this.databases = new DatabaseCatalog(service, service.getOption("database"));
    settings.put(VariableScope.SERVER_VERSION, "5.7.0-" + service.getServiceName().replace(' ', '-'));
    String[][] defaults = { { VariableScope.SERVER_VERSION, settings.get(VariableScope.SERVER_VERSION) },
        { "version_comment", service.getDescription() }, { "autocommit", "1" }, { "sql_mode", "" },
        { VariableScope.CLIENT_CHARSET, "utf8" }, { VariableScope.RESULTS_CHARSET, "utf8" },
        { VariableScope.CONNECTION_CHARSET, "utf8" }, { "character_set_server", "utf8" },
        { "collation_connection", "utf8_general_ci" }, { "max_allowed_packet", "16777216" },
        { "lower_case_table_names", "1" }, { "time_zone", "SYSTEM" }, { "tx_isolation", "REPEATABLE-READ" },
        { "transaction_isolation", "REPEATABLE-READ" }, { "wait_timeout", "28800" }, { "net_write_timeout", "60" } };
    for (String[] d : defaults) {
      variables.global.set(d[0], d[1]);
    }
    sessionValues.put("last_insert_id", "0");
  }

  /**
   * The provider of one session: the daemon's databases, settings and GLOBAL variables, with
   * SESSION and user variables of its own (the SESSION ones start as the GLOBAL ones; @name read
   * from GLOBAL is the user variable).
   */
  private MySqlProvider(MySqlProvider daemon) {
    this.service = daemon.service;
    this.databases = daemon.databases;
    this.transactions = daemon.transactions;
    this.settings.putAll(daemon.settings);
    this.sessionValues.putAll(daemon.sessionValues);
    this.variables = new Variables(daemon.variables.global.withUser(user));
    for (String name : daemon.variables.global.getNames()) {
      variables.session.set(name, daemon.variables.global.get(name));
    }
  }

  public MySqlProvider forSession() {
    return new MySqlProvider(this);
  }

  public RemotingServiceBase getService() {
    return service;
  }

  public Variables getVariables() {
    return variables;
  }

  /**
   * The variables of a scope: GLOBAL, "@" (user variables), else SESSION.
   */
  public VariableScope getVariables(String scope) {
    if ("@".equals(scope)) {
      return user;
    }
    return StringUtils.equalsIgnoreCase("GLOBAL", scope) ? variables.global : variables.session;
  }

  /**
   * Whether the user and the answer to the scramble are the daemon's user and password. Without a
   * user option any user may log in.
   */
  public boolean isUser(String name, byte[] scramble, byte[] answer) throws Exception {
    String user = service.getOption("user");
    if (StringUtils.isNullOrEmpty(user)) {
      return true;
    }
    return user.equals(name) && Arrays.equals(ClientSession.scramble(service.getOption("password"), scramble), answer);
  }
}
