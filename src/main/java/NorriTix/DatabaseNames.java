package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out the database of a statement: the database part of its first table, else the
 * session's current database, else the daemon's database; and the handler the tables of a
 * statement run on, which must be those of one database (DatabaseResolver).
 */
public class DatabaseNames extends DatabaseResolver {
  public DatabaseNames(ClientSession session) {
    super(session, session.getSettings());
  }

  /**
   * The database the statement names (a database the daemon lacks with no handler), once the
   * statement's tables are named as that database's store names them.
   */
  @Override
  public Database resolve(QueryRequest command) throws Exception {
    String[] tables = command.getStatement() == null ? new String[0] : new TableNameCollector(command).getTableNames();
    String name = databaseOf(tables);
    applyVisitor(command, databasesOf(tables));
    Database db = connection.getServer().databases.find(name);
    return db != null ? db : new Database(name, "", null);
  }

  public String databaseOf(String[] tables) {
    for (String table : tables) {
      int dot = table.endsWith("`") ? table.lastIndexOf(".`") : table.lastIndexOf('.');
      if (dot > 0) {
        return table.substring(0, dot).replace("`", "");
      }
    }
    return connection.getDefaultDatabase();
  }

  /**
   * The databases of the tables, each once: a table's database part, else the session's.
   */
  public String[] databasesOf(String[] tables) {
    List<String> names = new ArrayList<String>();
    for (String table : tables) {
      String name = databaseOf(new String[] { table });
      boolean seen = false;
      for (String n : names) {
        seen |= n.equalsIgnoreCase(name);
      }
      if (!seen) {
        names.add(name);
      }
    }
    return names.toArray(new String[0]);
  }
}
