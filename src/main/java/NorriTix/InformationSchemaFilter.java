/*
 * Walks a parsed query to recognize a table in INFORMATION_SCHEMA that joins a subquery which
 * itself reads an INFORMATION_SCHEMA table. It also collects the constant values compared against
 * the TABLE_NAME and TABLE_SCHEMA columns. Fields fill up as nodes are visited. isComplete reports
 * whether the table, subquery, table name and schema name were all found, and the getters then
 * expose them. Statements and named items are ignored.
 */
package NorriTix;

import rssbus.RSBException;

final class InformationSchemaFilter implements QueryNodeVisitor {
  private static final String SCHEMA_COLUMN = "TABLE_SCHEMA";
  private static final String TABLE_NAME_COLUMN = "TABLE_NAME";
  private AlgorithmParams schemaName;
  private AlgorithmParams tableName;
  private TableRef table;
  private KeyMaterial query;

  @Override
  public void visit(TableRef tableRef) throws RSBException {
    // Each check returns early, so table and query stay unset unless the join target is a subquery
    // whose own source is a plain INFORMATION_SCHEMA table.
    if (!StringUtils.equalsIgnoreCase("INFORMATION_SCHEMA", tableRef.getSchema()))
      return;
    if (!tableRef.hasJoin())
      return;
    TableRef temp = tableRef.getJoin().getTable();
    if (!temp.isSubquery())
      return;
    KeyMaterial q = temp.getSubquery();
    TableRef temp2 = q.getTable();
    if (!StringUtils.equalsIgnoreCase("INFORMATION_SCHEMA", temp2.getSchema()))
      return;
    if (temp2.isTable()) {
      table = tableRef;
      query = q;
    }
  }

  @Override
  public void visit(BaseStatement statement) throws RSBException {
  }

  @Override
  public void visit(BaseNamedItem item) throws RSBException {
  }

  @Override
  public void visit(Condition condition) throws RSBException {
    if (!(condition instanceof ComparisonCondition))
      return;
    ComparisonCondition cc = (ComparisonCondition) condition;
    // Any comparison operator counts as long as the right side is constant; a later matching
    // condition overwrites an earlier value.
    if (StringUtils.equalsIgnoreCase(TABLE_NAME_COLUMN, cc.getColumnName())
        && cc.getRight().isConstant()) {
      tableName = cc.getRight().evaluateValue();
    } else if (StringUtils.equalsIgnoreCase(SCHEMA_COLUMN, cc.getColumnName())
        && cc.getRight().isConstant()) {
      schemaName = cc.getRight().evaluateValue();
    }
  }

  public boolean isComplete() {
    if (table != null && query != null && tableName != null
        && schemaName != null) {
      return true;
    } else
      return false;

  }

  public AlgorithmParams getTableName() {
    return tableName;
  }

  public AlgorithmParams getSchemaName() {
    return schemaName;
  }

  public TableRef getTable() {
    return table;
  }

}
