package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remoting daemon served to Debian's mariadb client on a free port of this machine. The
 * daemon starts at serve(), the step after its licence check; queries run on the driver behind
 * its own check (BehindLicence) unless a test runs them as users do.
 */
class RemotingDaemonTest {
  private RemotingDaemon daemon;

  @TempDir
  File dir;

  private RemotingDaemon start(boolean behindLicence) throws Exception {
    return start(behindLicence, "");
  }

  private RemotingDaemon start(boolean behindLicence, String options) throws Exception {
    daemon = new RemotingDaemon();
    daemon.setOptions(new String[] { "-port", "0", "-user", "admin", "-password", "secret", "-database", "REST",
        "-verbosity", "3", "-logfile", new File(dir, "daemon.log").getPath(), "-connection", "URI=" + JsonReadTest.PEOPLE + ";JSONPath=$.people" + options });
    if (behindLicence) {
      daemon.registerProvider("ProviderBase", (cs, db, id, post) -> new Handler(daemon) {
        @Override
        protected ExecutionOptions run(String sql, ParameterList params) throws Exception {
          Object[] values = new Object[params == null ? 0 : params.size()];
          for (int i = 0; i < values.length; i++) {
            values[i] = params.get(i);
          }
          return Handler.rows(BehindLicence.query(getConnection(), sql, values));
        }
      });
    }
    daemon.serve();
    return daemon;
  }

  @AfterEach
  void stop() throws Exception {
    daemon.stop();
    Thread.sleep(100);
  }

  /**
   * Runs the mariadb client with the arguments; its output, then "exit N".
   */
  private String mariadb(String... args) throws Exception {
    return mariadbWith(null, args);
  }

  /**
   * Runs the client with the statements on its input.
   */
  private String mariadbWith(String input, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>(List.of("mariadb", "-h", "127.0.0.1", "-P", "" + daemon.getServer().getPort(),
        "--batch", "--skip-ssl"));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    if (input != null) {
      p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    }
    p.getOutputStream().close();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return out + "exit " + p.waitFor();
  }

  @Test
  void loginAndAWrongPassword() throws Exception {
    start(true);
    assertEquals("1\nexit 0", mariadb("-u", "admin", "-psecret", "--skip-column-names", "-e", "SELECT 1"));
    String refused = mariadb("-u", "admin", "-pwrong", "-e", "SELECT 1");
    assertTrue(refused.contains("ERROR 1045") && refused.contains("Access denied for user 'admin'"), refused);
  }

  @Test
  void queriesOverTheWire() throws Exception {
    start(true);
    String out = mariadb("-u", "admin", "-psecret", "-D", "REST", "--skip-column-names", "-e",
        "SHOW DATABASES; SHOW TABLES; SELECT name FROM people ORDER BY name LIMIT 1; SET NAMES utf8; SELECT @@version_comment;"
            + " SET @w = 100; SELECT @w; SELECT CONNECTION_ID(); SHOW COLUMNS FROM people LIKE 'name'; USE INFORMATION_SCHEMA; SELECT DATABASE()");
    assertEquals("REST\nINFORMATION_SCHEMA\nmysql\npeople\nAda\nAcme JDBC remoting daemon\n100\n1\nname\tvarchar(2000)\tYES\tNO\tNULL\t\nINFORMATION_SCHEMA\nexit 0", out);
    assertEquals("people\tBASE TABLE\nactive\naddress.city\nutf8\t1\nexit 0", mariadb("-u", "admin", "-psecret", "--skip-column-names", "-e",
        "SELECT TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'REST';"
            + " SELECT c.COLUMN_NAME FROM information_schema.columns c WHERE c.TABLE_NAME = 'people' ORDER BY c.ORDINAL_POSITION LIMIT 2;"
            + " SELECT @@session.character_set_client, 1"));
    String unknown = mariadb("-u", "admin", "-psecret", "-e", "USE nowhere");
    assertTrue(unknown.contains("ERROR 1049") && unknown.contains("Unknown database 'nowhere'"), unknown);
  }

  /**
   * The catalogue tables of the builders: the key of people (DataModel=Relational gives _id) in
   * STATISTICS and TABLE_CONSTRAINTS, the driver's procedures in PARAMETERS (parameters, then result
   * columns without a mode) and mysql.proc, and SHOW COLUMNS (ColumnMetadataCommand) with the key,
   * MySQL's collations; the WHERE, ORDER BY and columns asked are the engine's.
   */
  @Test
  void catalogueTablesOfTheBuilders() throws Exception {
    start(true, ";DataModel=Relational");
    assertEquals("people\tPRIMARY\t_id\npeople\tPRIMARY KEY\nutf8mb4_general_ci\t45\nutf8mb4_bin\t46\nutf8mb4_unicode_ci\t224\n"
        + "IN\tOAuthRefreshToken\tvarchar(2000)\nNULL\tOAuthAccessToken\tvarchar(2000)\nmysql\nREST\tRefreshOAuthAccessToken\tIN OAuthRefreshToken varchar(2000)\n"
            + "_id\tvarchar(11)\tNO\tPRI\tNULL\tauto_increment\nid\tint\tYES\tNO\tNULL\t\nexit 0",
        mariadb("-u", "admin", "-psecret", "--skip-column-names", "-e",
            "SELECT TABLE_NAME, INDEX_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.STATISTICS WHERE TABLE_SCHEMA = 'REST';"
                + " SELECT t.TABLE_NAME, t.CONSTRAINT_TYPE FROM information_schema.TABLE_CONSTRAINTS t;"
                + " SELECT COLLATION_NAME, ID FROM INFORMATION_SCHEMA.COLLATIONS WHERE CHARACTER_SET_NAME = 'utf8mb4' ORDER BY ID;"
                + " SELECT PARAMETER_MODE, PARAMETER_NAME, DTD_IDENTIFIER FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_NAME = 'RefreshOAuthAccessToken' LIMIT 2;"
                + " USE mysql; SELECT DATABASE(); SELECT db, name, param_list FROM mysql.proc WHERE name LIKE 'Refresh%'; "
                + " USE REST; SHOW COLUMNS FROM people LIKE '%id'"));
  }

  /**
   * mysql.user and mysql.db: the user the daemon is started with, its password as MySQL stores
   * it, every privilege, on the daemon's database.
   */
  @Test
  void usersAndGrantsOfTheDaemon() throws Exception {
    start(true);
    assertEquals("admin\t*14E65567ABDB5135D0CFD9A70B3032C179A49EE7\tY\tY\tY\nadmin\tREST\tY\tY\nexit 0",
        mariadb("-u", "admin", "-psecret", "--skip-column-names", "-e",
            "SELECT User, authentication_string, Select_priv, Grant_priv, Create_user_priv FROM mysql.user;"
                + " SELECT d.User, d.Db, d.Select_priv, d.Lock_tables_priv FROM mysql.db d WHERE d.User = 'admin'"));
  }

  /**
   * The database of a statement (DatabaseResolver through DatabaseNames): the one its tables name,
   * else the session's; an unknown one, or tables of two databases, are refused, also where the
   * other is read in a joined subquery (TableCollector follows the join). A quoted name holding a
   * dot is one table's name; so in SHOW COLUMNS FROM database.table.
   */
  @Test
  void databasesOfStatements() throws Exception {
    start(true, ";DataModel=Relational;JSONPath='$.people;$.people.orders'");
    String out = mariadbWith("SELECT name FROM REST.people ORDER BY name LIMIT 1;\nSELECT item FROM `people.orders` ORDER BY _id LIMIT 1;\n"
        + "SELECT item FROM REST.[people.orders] ORDER BY _id DESC LIMIT 1;\nSHOW COLUMNS FROM REST.`people.orders` LIKE 'item';\n"
        + "SELECT name FROM nowhere.people;\nSELECT p.name FROM REST.people p, mysql.user u;\nSHOW COLUMNS FROM nowhere.people;\n",
        "-u", "admin", "-psecret", "-D", "REST", "--force", "--skip-column-names");
    assertTrue(out.startsWith("Ada\nlamp\nchair\nitem\tvarchar(2000)\tYES\tNO\tNULL\t\n") && out.contains("Unknown database 'nowhere'.")
        && out.contains("at line 7: Unknown database 'nowhere'.")
        && out.contains("The Query on multiple databases is not supported."), out);
    String joined = mariadb("-u", "admin", "-psecret", "-e", "SELECT p.name FROM REST.people p JOIN (SELECT u.User FROM mysql.user u) q ON 1 = 1");
    assertTrue(joined.contains("The Query on multiple databases is not supported."), joined);
  }

  /**
   * CALL (StatementExecutor.buildColumnResult): a value by name goes in, an OUT parameter (a name
   * without a value) is the procedure's result column.
   */
  @Test
  void callWithAnOutParameter() throws Exception {
    StoredProcedureTest.open(dir).close();
    start(true, ";Location=" + dir.getPath());
    assertEquals("Hello Ada\t2\nexit 0", mariadb("-u", "admin", "-psecret", "-D", "REST", "--skip-column-names", "-e",
        "CALL Greet(@Who = 'Ada', @Greeting)"));
  }

  /**
   * CALL with values by position: they go to the procedure's inputs in their order; so do the
   * user variables an EXECUTE of a prepared CALL names.
   */
  @Test
  void callWithValuesByPosition() throws Exception {
    StoredProcedureTest.open(dir).close();
    start(true, ";Location=" + dir.getPath());
    assertEquals("Hello Bo\t5\nHello Cy\t4\nexit 0", mariadb("-u", "admin", "-psecret", "-D", "REST", "--skip-column-names", "-e",
        "CALL Greet('Bo', 5); PREPARE c FROM 'CALL Greet(?, ?)'; SET @n = 'Cy'; SET @k = 4; EXECUTE c USING @n, @k"));
  }

  @Test
  void queriesAsUsersRunThemEndInTheLicenceError() throws Exception {
    start(false);
    String out = mariadb("-u", "admin", "-psecret", "-e", "SHOW TABLES");
    assertTrue(out.contains(LicenseChecker.UNLICENSED), out);
  }

  @Test
  void preparedStatementsByName() throws Exception {
    start(true);
    String out = mariadb("-u", "admin", "-psecret", "-D", "REST", "--skip-column-names", "-e",
        "PREPARE byName FROM 'SELECT name FROM people WHERE name = ?'; SET @who = 'Ada'; EXECUTE byName USING @who;"
            + " DEALLOCATE PREPARE byName; EXECUTE byName USING @who");
    assertTrue(out.startsWith("Ada\n") && out.contains("ERROR 1105") && out.contains("No prepared SQL statement."), out);
  }

  /**
   * With another delimiter the client sends the statements as one packet; StatementExecutor
   * answers each, and the log has each statement and the other commands (LoggingCommand).
   */
  @Test
  void statementsOfOnePacketAndTheCommandLog() throws Exception {
    start(true);
    assertEquals("1\n2\nREST\nexit 0", mariadb("-u", "admin", "-psecret", "--skip-column-names", "--delimiter=$$", "-e",
        "SELECT 1; SELECT 2$$ USE REST$$ SELECT DATABASE()"));
    String log = new String(Files.readAllBytes(new File(dir, "daemon.log").toPath()), StandardCharsets.UTF_8);
    assertTrue(log.contains("[1] Query: SELECT 1\n[1] Query: SELECT 2\n") && log.contains("[1] Init DB USE `REST`"), log);
    // a quote or a semicolon in a comment splits nothing
    assertEquals("1\n2\nexit 0", mariadb("-u", "admin", "-psecret", "--skip-column-names", "--comments", "--delimiter=$$", "-e",
        "SELECT 1 /* it's; one */; SELECT 2 # it's two"));
  }

  @Test
  void errorsAsMySqlErrorPackets() throws Exception {
    start(true);
    String out = mariadbWith("SELECT FROM WHERE;\nSET nosuch = 1;\nSELECT 1;\n", "-u", "admin", "-psecret", "--force", "--skip-column-names");
    assertTrue(out.contains("ERROR 1064 (42000)") && out.contains("ERROR 1105 (HY000) at line 2: The variable 'nosuch' cannot be set.")
        && out.endsWith("\n1\nexit 0"), out);
    String login = mariadb("-u", "admin", "-psecret", "-D", "nowhere", "-e", "SELECT 1");
    assertTrue(login.contains("ERROR 1049 (42000): Unknown database 'nowhere'."), login);
  }
}
