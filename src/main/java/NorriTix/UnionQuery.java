/*
 * Plans a UNION statement as one query over a single source item that stands for both sides.
 * Columns come from expanding one table node built on the first table. There are no key parameters
 * and no table collection, select items come from the ORDER BY list, and paging takes the
 * statement's limit and offset.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Iterator;

public class UnionQuery extends QueryPlanner {

  UnionQuery(DateContext contexts, DataSource source,
      UnionQuery2 statement, RefinementList<DateContext> refinements, PlannerSettings settings) {

    super(contexts, source, statement, refinements, settings);
  }


  /**
   * Shared between buildColumns and getSourceItems, so both refer to the same source item.
   */
  private BaseNamedItem unionSource;

  @Override
  protected void buildColumns(ColumnDefList<BaseNamedItem> c, ArrayList<TableRef> tables) throws Exception {
    UnionQuery2 queryRes = (UnionQuery2) getStatement();

    ColumnDefList t1 = queryRes.getLeft().getColumns();
    ColumnDefList t2 = queryRes.getRight().getColumns();

    // The counts are compared only when both sides have column lists. For example, 3 columns on
    // the left and 2 on the right fail here.
    if (t1 != null && t2 != null && t1.size() != t2.size()) {
      throw new Exception("Queries combined using a UNION operator must have an equal number of expressions in their target lists");
    }

    // tables must hold at least one entry; the first one is the union source.
    TableRef table = tables.get(0);
    UnionSourceItem field = new UnionSourceItem(table);
    // Stored so that getSourceItems returns this item. If getSourceItems runs first, it creates a
    // source item without a table.
    unionSource = field;
    QueryPlanner.TableNode nt = new QueryPlanner.TableNode(0, field.getName(), table);

    Iterator iterator = expandColumns(nt, null, null, false, tables).iterator();
    while (iterator.hasNext()) {
      addColumn((ExpandedColumn) iterator.next(), tables);
    }

  }

  @Override
  protected TableRef getTable(BaseStatement statement) {
    // When the base lookup finds no table, the right-hand query's table is used.
    TableRef tmp = super.getTable(statement);
    if (tmp == null) {
      tmp = ((UnionQuery2) statement).getRight().getTable();
    }
    return tmp;
  }

  @Override
  protected ColumnDefList<AbstractKeyParameter> getKeyParameters(
      BaseStatement statement) throws Exception {
    // A union has no key parameters, so null is returned.
    return null;
  }

  @Override
  protected ColumnDefList<SelectItem> getSelectItems(BaseStatement statement) throws Exception {
    return ((UnionQuery2) statement).getOrderBy();
  }

  @Override
  protected void collectTables(BaseStatement statement, ArrayList<TableRef> tables) throws Exception {
  }

  @Override
  protected ColumnDefList<BaseNamedItem> getSourceItems(BaseStatement statement) throws Exception {
    ColumnDefList<BaseNamedItem> cols = new ColumnDefList<BaseNamedItem>();
    if (unionSource == null) {
        unionSource = new UnionSourceItem();
    }
    cols.add(unionSource);
    return cols;

  }

  @Override
  protected TableRef resolveTable(BaseStatement statement, TableRef currentTable) {
    // The current table is kept as it is; a union resolves no other table.
    return currentTable;
  }


  @Override
  protected void setUniqueTables(ArrayList<TableRef> uniqueList) {
  }

  @Override
  protected void applyPaging(BaseStatement statement, QueryBuilder builder) throws Exception {
    UnionQuery2 stmt = (UnionQuery2) statement;
    builder.setLimit(stmt.getLimit());
    builder.setOffset(stmt.getOffset());
  }
}
