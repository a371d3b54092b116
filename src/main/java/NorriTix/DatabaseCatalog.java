package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The databases of the daemon: the driver's tables under the database option,
 * INFORMATION_SCHEMA and mysql. A session opens its own catalog, whose handlers run on its own connection
 * of the driver.
 */
public class DatabaseCatalog {
  private final RemotingServiceBase service;
  private final List<Database> list = new ArrayList<Database>();

  public DatabaseCatalog(RemotingServiceBase service, String name) {
    this.service = service;
    list.add(new Database(name, "MySQL", null));
    list.add(new Database("INFORMATION_SCHEMA", "MySQL", null));
    list.add(new Database("mysql", "MySQL", null));
  }

  private DatabaseCatalog(RemotingServiceBase service, DatabaseCatalog names, ClientSession session) {
    this.service = service;
    Handler handler = null;
    for (Database db : names.list) {
      if (handler == null) {
        handler = service.createHandler(db.getName(), session.getConnectionId());
      }
      list.add(new Database(db.getName(), db.getProviderName(), handler));
    }
  }

  /**
   * The catalog of a session, with handlers of its own.
   */
  public DatabaseCatalog open(ClientSession session) {
    return new DatabaseCatalog(service, this, session);
  }

  public Database find(String name) {
    for (Database db : list) {
      if (db.getName().equalsIgnoreCase(name)) {
        return db;
      }
    }
    return null;
  }

  public List<Database> getDatabases() {
    return list;
  }

  public void close() throws Exception {
    if (!list.isEmpty() && list.get(0).getHandler() != null) {
      list.get(0).getHandler().close();
    }
  }
}
