package NorriTix;

/**
 * A catalogue table built from the databases of a registry: rows as items, read through a cursor
 * whose columns are the filters (each column reads the item attribute of its name). A schema,
 * table or procedure filter, where set, narrows the listing.
 */
abstract class MetadataQuery {
  protected final KeyMaterial query;
  protected final HandlerRegistry registry;
  protected final ColumnFilter[] filters;
  protected String schemaFilter;
  protected String tableFilter;
  protected String procedureFilter;
  protected MetaLogger logger;
  protected String logSource = "Daemon";

  protected MetadataQuery(KeyMaterial query, HandlerRegistry registry, ColumnFilter[] filters) {
    this.query = query;
    this.registry = registry;
    this.filters = filters;
  }

  /**
   * The rows of the table.
   */
  public abstract ExecutionOptions execute() throws Exception;

  /**
   * The time now in the format given (yyyy-MM-dd HH:mm:ss).
   */
  protected String formatDate(String format) {
    return new java.text.SimpleDateFormat(format).format(new java.util.Date());
  }
}
