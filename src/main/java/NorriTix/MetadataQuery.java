package NorriTix;

/**
 * A catalogue table built from the databases of a registry: rows as items, read through a cursor
 * whose columns are the filters (each column reads the item attribute of its name). The schema,
 * table and procedure filters come from the statement that reads the table, and narrow the
 * listing; the statement's own conditions still apply to the rows.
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
    if (query != null && query.getTable() != null && !query.getTable().hasJoin()) {
      narrow(query.getCriteria());
    }
  }

  /**
   * The filters of a WHERE of equalities joined by AND: TABLE_SCHEMA, CONSTRAINT_SCHEMA,
   * SPECIFIC_SCHEMA or db = 'x' (schema), TABLE_NAME = 'y' (table), SPECIFIC_NAME = 'z'
   * (procedure).
   */
  private void narrow(AbstractKeyParameter condition) {
    if (condition instanceof CompositeCondition && ((CompositeCondition) condition).getOperator() == LogicalOperator.And) {
      narrow(((CompositeCondition) condition).getLeft());
      narrow(((CompositeCondition) condition).getRight());
    } else if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getState() == ComparisonOperator.EQUAL
        && ((ComparisonCondition) condition).getColumnName() != null && ((ComparisonCondition) condition).getRight() instanceof ColumnRef
        && !((ColumnRef) ((ComparisonCondition) condition).getRight()).isParameter()) {
      String column = ((ComparisonCondition) condition).getColumnName();
      String value = ((ColumnRef) ((ComparisonCondition) condition).getRight()).evaluateValue().getString(null);
      if (column.matches("(?i)TABLE_SCHEMA|CONSTRAINT_SCHEMA|SPECIFIC_SCHEMA|db")) {
        schemaFilter = value;
      } else if (column.equalsIgnoreCase("TABLE_NAME")) {
        tableFilter = value;
      } else if (column.equalsIgnoreCase("SPECIFIC_NAME")) {
        procedureFilter = value;
      }
    }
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
