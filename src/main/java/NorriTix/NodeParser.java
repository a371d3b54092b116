package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

/**
 * Resolves the select items of a statement to the columns of its tables, as the connection lists
 * them: a * to every column of every table (t.* to those of t), a column to the column of its name
 * in the table it is qualified by or in the first table that has it, and any other item to a
 * VARCHAR column named by its alias.
 */
public class NodeParser {
  private final ConnectionProperties connection;
  private final BaseStatement statement;

  public NodeParser(ConnectionProperties connection, BaseStatement statement) {
    this.connection = connection;
    this.statement = statement;
  }

  public BaseStatement getStatement() {
    return statement;
  }

  public void visit(BaseNamedItem item, ColumnVisitor visitor) throws Exception {
    NodeCollection collection = new NodeCollection(this);
    if (item instanceof StarColumn) {
      for (TableRef table : tables()) {
        if (item.getParent() == null || names(item.getParent(), table)) {
          for (ColumnInfo c : columns(table)) {
            visitor.onColumn(collection, table, item, c);
          }
        }
      }
    } else if (item instanceof AliasedExpr && item.getParentItem() == null) {
      for (TableRef table : tables()) {
        if (item.getParent() == null || names(item.getParent(), table)) {
          for (ColumnInfo c : columns(table)) {
            if (c.getRemarks().equalsIgnoreCase(item.getName())) {
              visitor.onColumn(collection, table, item, c);
              return;
            }
          }
        }
      }
      visitor.onError(collection, item.getParent(), item, new RSBException("Query", "Unknown column '" + item.getName() + "'."), new boolean[1]);
    } else {
      String name = item.hasAlias() ? item.getAlias() : item.getName();
      visitor.onColumn(collection, null, item, new ColumnInfo(name, name, java.sql.Types.VARCHAR, 0));
    }
  }

  private List<TableRef> tables() {
    List<TableRef> tables = new ArrayList<TableRef>();
    TableRef from = statement instanceof SelectListSource ? ((SelectListSource) statement).getFrom() : statement.getTable();
    for (TableRef t = from; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
      tables.add(t);
    }
    return tables;
  }

  private static boolean names(TableRef qualifier, TableRef table) {
    return qualifier.getTableName().equalsIgnoreCase(table.getAlias()) || qualifier.getTableName().equalsIgnoreCase(table.getTableName());
  }

  private ColumnInfo[] columns(TableRef table) throws RSBException {
    return table.isTable() ? connection.getColumns(table.getCatalog(), table.getSchema(), table.getTableName()) : new ColumnInfo[0];
  }
}
