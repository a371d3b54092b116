package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Runs SQL on the connection an operation's context holds (its "connection" object) and pushes
 * each row it gives as an item of the context, its columns as attributes.
 */
public class ContextExecutor {
  private final RSBContext context;

  public ContextExecutor(RSBContext context) {
    this.context = context;
  }

  /**
   * Runs the SQL of the inputs' query attribute.
   */
  public void execute(RSBItem parameters) throws RSBException {
    String sql = parameters == null ? null : parameters.getAttr("query");
    if (StringUtils.isNullOrEmpty(sql)) {
      throw new RSBException("ContextExecutor", "The query input is required.");
    }
    run(sql);
  }

  public void run(String sql) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    if (connection == null) {
      throw new RSBException("ContextExecutor", "The context holds no connection to run the query on.");
    }
    for (RSBItem row : RSBHelper.queryItems(sql, connection)) {
      for (String name : row.listAttrs()) {
        context.setOutput(name, row.getAttr(name));
      }
      context.pushItem();
    }
  }
}
