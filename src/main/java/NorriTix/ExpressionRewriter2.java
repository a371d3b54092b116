/*
 * Rewrites column references throughout a query tree. Statements that are not KeyMaterial are
 * skipped and unions are visited side by side. A select first gets a ChildVisitor pass. Then, if
 * it has a FROM, its columns are collected with the shared factory into a ColumnMapping.
 * rewriteSelect applies that mapping through TreeRewriter to the select list, the join conditions,
 * WHERE, HAVING, GROUP BY and ORDER BY, using clause-specific mappings for the last three. Nested
 * join sources are visited recursively, and their exceptions are added to the shared error list
 * instead of stopping the walk.
 */
package NorriTix;

import java.util.List;

final class ExpressionRewriter2
  extends BaseVisitor
{
  public ExpressionRewriter2(BaseVisitor visitor, List<Exception> errors)
  {
    super(visitor, errors);
  }
  
  @Override
  public void visit(BaseStatement stmt, VisitContext context) throws Exception
  {
    if (!(stmt instanceof KeyMaterial)) {
      return;
    }
    // Each side of a union is visited separately with the same context.
    if ((stmt instanceof UnionQuery2))
    {
      visit(((UnionQuery2)stmt).getLeft(), context);
      visit(((UnionQuery2)stmt).getRight(), context);
      return;
    }
    SelectListSource q = (SelectListSource)stmt;
    q.accept(new ChildVisitor(this, this.errors, context));
    // A select without FROM gets only the child pass and no column rewriting.
    if (q.getFrom() == null) {
      return;
    }
    ColumnDefList columns = ColumnCollector.collect(q, defaultFactory);
    
    rewriteSelect(q, new ColumnMapping(columns, q.getColumns()), context);
  }
  
  private void rewriteSelect(SelectListSource q, ColumnMapping factory, VisitContext context) {
    ColumnDefList<BaseNamedItem> newColumns = new ColumnDefList<BaseNamedItem>();
    ColumnDefList<BaseNamedItem> oldColumns = q.getColumns();
    for (int j = 0; j < oldColumns.size(); j++)
    {
      BaseNamedItem column = (BaseNamedItem)oldColumns.get(j);
      // The subquery is rewritten in place with the outer mapping, and the column object itself is
      // kept.
      if ((column instanceof SubqueryColumn))
      {
        StreamKeyParameter sc = (StreamKeyParameter)column.getExpression();
        SelectListSource q2 = (SelectListSource)sc.getDelegate();
        rewriteSelect(q2, factory, context);
        newColumns.add(column);
      }
      else
      {
        column = (BaseNamedItem)TreeRewriter.rewrite(column, null, factory);
        newColumns.add(column);
      }
    }
    q.setColumns(newColumns);
    
    // walk the join chain, rewriting nested sources and join conditions
    TableRef newTable = q.getFrom();
    // Each join's table can carry the next join, so the loop follows the chain until a table has
    // none.
    for (SelectStatement subQuery = newTable.getJoin(); subQuery != null; subQuery = subQuery.getTable().getJoin())
    {
      Condition condition = subQuery.getCondition();
      TableRef column = subQuery.getTable();
      if (column.isNested())
      {
        // The nested source is wrapped in a select with an empty column list so the visitor can
        // process it. If the visit replaced the FROM, a new TableRef keeps the name, alias and
        // join but takes the rewritten source.
        SelectListSource subQuery2 = new SelectListSource(null);
        ColumnDefList<BaseNamedItem> myColumns = new ColumnDefList();
        subQuery2.setColumns(myColumns);
        subQuery2.setFrom(column.getNested());
        try
        {
          visit(subQuery2, context);
        }
        catch (Exception e)
        {
          // The error is collected so the remaining joins are still processed.
          this.errors.add(e);
        }
        if (column.getNested() != subQuery2.getFrom()) {
          column = new TableRef(null, null, column.getTableName(), column.getAlias(), column.getJoin(), subQuery2.getFrom(), null, null, null);
        }
        
      }
      
      // Replacement is detected by identity. subQuery is reassigned so the condition step below
      // edits the node that is now in the tree.
      if (column != subQuery.getTable())
      {
        SelectStatement newStatement = new SelectStatement(subQuery.getJoinType(), column, subQuery.getCondition(), subQuery.getModifier(), subQuery.getUsing());
        
        newTable = (TableRef)TreeRewriter.replace(newTable, subQuery, newStatement);
        subQuery = newStatement;
      }
      

      // Join conditions use the general mapping, not a clause-specific one.
      Condition newCondition = (Condition)TreeRewriter.rewrite(condition, null, factory);
      if (condition != newCondition)
      {
        SelectStatement newStatement = new SelectStatement(subQuery.getJoinType(), subQuery.getTable(), newCondition, subQuery.getModifier(), subQuery.getUsing());
        
        newTable = (TableRef)TreeRewriter.replace(newTable, subQuery, newStatement);
      }
    }
    q.setFrom(newTable);
    if (q.getWhere() != null) {
      q.setWhere((Condition)TreeRewriter.rewrite(q.getWhere(), null, factory));
    }
    if (q.getHaving() != null) {
      // HAVING uses its own clause mapping, unlike WHERE.
      q.setHaving((Condition)TreeRewriter.rewrite(q.getHaving(), null, factory.forClause(ClauseType.HAVING)));
    }
    ColumnDefList<AbstractKeyParameter> groupBy = q.getGroupBy();
    for (int j = 0; j < groupBy.size(); j++)
    {
      AbstractKeyParameter cr = (AbstractKeyParameter)groupBy.get(j);
      AbstractKeyParameter newCR = (AbstractKeyParameter)TreeRewriter.rewrite(cr, null, factory.forClause(ClauseType.GROUPBY));
      // Only changed entries are replaced, in place, and setGroupBy receives the existing mode.
      if (newCR != cr) {
        groupBy.set(j, newCR);
      }
    }
    q.setGroupBy(groupBy, q.getGroupByMode());
    
    ColumnDefList<SelectItem> orderBy = q.getOrderBy();
    for (int j = 0; j < orderBy.size(); j++)
    {
      SelectItem si = (SelectItem)orderBy.get(j);
      AbstractKeyParameter cr = (AbstractKeyParameter)TreeRewriter.rewrite(si.getExpression(), null, factory.forClause(ClauseType.ORDERBY));
      if (cr != si.getExpression()) {
        // A rewritten ORDER BY item is rebuilt with the same direction, null ordering and
        // position.
        orderBy.set(j, new SelectItem(cr, si.getDirection(), si.getNullOrder(), si.getPosition()));
      }
    }
    q.setOrderBy(orderBy);
  }
  
  private static final ColumnFactory defaultFactory = new DefaultColumnFactory(true);
}
