package NorriTix;

/**
 * Works out the database of a statement: the database part of its first table, else the
 * session's current database, else the daemon's database.
 */
public class DatabaseNames {
  private final ClientSession session;

  public DatabaseNames(ClientSession session) {
    this.session = session;
  }

  public Database resolve(QueryRequest command) throws Exception {
    String[] tables = command.getStatement() == null ? new String[0] : new TableNameCollector(command).getTableNames();
    String name = databaseOf(tables);
    Database db = session.getServer().databases.find(name);
    return db != null ? db : new Database(name, "", null);
  }

  public String databaseOf(String[] tables) {
    for (String table : tables) {
      int dot = table.lastIndexOf('.');
      if (dot > 0) {
        return table.substring(0, dot).replace("`", "");
      }
    }
    if (session.getState().database != null) {
      return session.getState().database.getName();
    }
    return session.getServer().databases.getDatabases().get(0).getName();
  }
}
