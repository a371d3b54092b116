package NorriTix;

import java.util.Stack;

/**
 * Base class for rewriting SQL queries.
 * Inherit it and override rewrite*** methods, to change an SQL query.
 * Nested statements and subqueries are walked recursively.
 */
public abstract class SqlQueryRewriter
{
    /** The current clause being rewritten. */
    protected ClauseType clauseKind = ClauseType.NONE;
    /** The current statement being rewritten. */
    protected BaseStatement currentStatement;
    /** Stack to keep track of nested Statements. */
    protected Stack<SavedContext> contextStack = new Stack<SavedContext>();

    protected SqlQueryRewriter()
    {
    }

    // Methods:
    /**
     * Rewrites the statement of the passed request.
     * @param cloneReq The request whose statement is rewritten
     * @return True, if the statement was modified.
     * 
     * @throws Exception
     */
    public boolean rewriteRequest(QueryRequest cloneReq) throws Exception {
        return rewriteStatement(cloneReq.getStatement());
    }

    /**
     * Rewrites a column definition.
     * Returns the node unchanged; override to change it.
     * @param node The node to be rewritten.
     * @return The original or modified node.
     * 
     * @throws Exception
     */
    protected ColumnDef2 rewriteNode(ColumnDef2 node) throws Exception
    {
        return node;
    }

    /**
     * Rewrites a named item: a function call, an aliased expression or a cast.
     *  
     * @param node The item to be rewritten.
     * @return The original or modified item.
     * 
     * @throws Exception
     */
    protected BaseNamedItem rewriteFunction(BaseNamedItem node) throws Exception
    {
        // Order matters: a CastExpr with a parent item takes the aliased branch, not the cast
        // branch.
        if (node instanceof FunctionCall)
        {
            FunctionCall func = (FunctionCall) node;
            ColumnDefList args = func.getArguments();
            ColumnDefList newArgs = new ColumnDefList();
            boolean foundChanges = false;
            // Arguments are iterated as raw objects; each must be a AbstractKeyParameter or the cast
            // throws ClassCastException.
            for (Object o : args)
            {
                AbstractKeyParameter arg = (AbstractKeyParameter) o;
                AbstractKeyParameter newArg = rewriteExpression(arg);
                if (newArg != arg)
                    foundChanges = true;
                newArgs.add(newArg);
            }
            // Change is detected by reference, so an unchanged call returns the same object and
            // callers can compare with !=.
            if (foundChanges)
                return new FunctionCall(func.getName(), func.getAlias(), newArgs, func.isDistinct(), func.getFilter());
        } else if (node.getParentItem() != null)
        {
            AbstractKeyParameter parentExpr = node.getParentItem();
            AbstractKeyParameter newParentExpr = rewriteExpression(parentExpr);
            if (parentExpr != newParentExpr)
                return new AliasedExpr(node.getName(), newParentExpr);
        } else if (node instanceof CastExpr)
        {
            CastExpr cast = (CastExpr) node;
            AbstractKeyParameter expr = cast.getExpression();
            AbstractKeyParameter newExpr = this.rewriteExpression(expr);
            if (expr != newExpr)
            {
                if (cast.hasAlias())
                    return new CastExpr(cast.getAlias(), newExpr);
                else
                    return new CastExpr(newExpr);
            }
        }
        return node;
    }

    /**
     * Rewrites the FROM clause.
     * It is called for the FROM (TableRef) clause of the query.
     * To cancel changes made by deeper rewriting methods, return the original node.
     * @param node The TableRef to be rewritten.
     * @return The original or modified TableRef.
     * 
     * @throws Exception
     */
    protected TableRef rewriteSelectClause(TableRef node) throws Exception {
        // A missing FROM stays missing; callers may pass null.
        if (node == null)
            return node;
        if (node.isSubquery()) {
          // The sub-statement is rewritten in place, so this TableRef is kept and its result is
          // not reported.
          rewriteStatement(node.getSubquery());
        }
        if (node.isNested())
        {
            TableRef srcRef = node.getNested();
            TableRef newSrcRef = rewriteSelectClause(srcRef);
            if (srcRef != newSrcRef)
                node = new TableRef(node.getCatalog(),
                        node.getSchema(),
                        node.getTableName(),
                        node.getAlias(),
                        node.getJoin(),
                        newSrcRef,
                        node.getSubquery(),
                        node.getFunction(),
                        node.getTableOptions());
        }
        if (node.hasJoin())
        {
            SelectStatement srcSelect = node.getJoin();
            SelectStatement newSelect = rewriteSelect(srcSelect);
            if (srcSelect != newSelect)
                node = new TableRef(node.getCatalog(),
                        node.getSchema(),
                        node.getTableName(),
                        node.getAlias(),
                        newSelect,
                        node.getNested(),
                        node.getSubquery(),
                        node.getFunction(),
                        node.getTableOptions());
        }
        if (node.getFunction() != null)
        {
            FunctionCall srcFunc = node.getFunction();
            // Overrides must return a FunctionCall for a FunctionCall here, or the cast fails.
            FunctionCall newFunc = (FunctionCall) rewriteFunction(srcFunc);
            if (srcFunc != newFunc)
                node = new TableRef(node.getCatalog(),
                        node.getSchema(),
                        node.getTableName(),
                        node.getAlias(),
                        node.getJoin(),
                        node.getNested(),
                        node.getSubquery(),
                        newFunc,
                        node.getTableOptions());
        }

        return node;
    }

    /**
     * Rewrites a column of the select list whose table column, and so its type, is known.
     * Returns the column unchanged; override to change it.
     * @param node The column to be rewritten.
     * @return The original or modified column.
     * 
     * @throws Exception
     */
    protected ColumnRef2 rewriteSelectClause(ColumnRef2 node) throws Exception {
        return node;
    }

    /**
     * Rewrites a whole SELECT; it is called for each SELECT before its clauses are rewritten.
     * The columns, FROM and WHERE of a new select that it returns take the place of the
     * statement's own; the other clauses stay.
     * @param select The select to be rewritten.
     * @return The original or a new select.
     * 
     * @throws Exception
     */
    protected SelectListSource rewriteSelect(SelectListSource select) throws Exception
    {
        return select;
    }

    /**
     * Rewrites the select query. It is called from rewriteSelectClause.
     * To cancel changes made by deeper rewriting methods, return the original node.
     * @param select The select query to be rewritten.
     * @return The original or modified query.
     * 
     * @throws Exception
     */
    protected SelectStatement rewriteSelect(SelectStatement select)
            throws Exception
    {
        // The condition is rewritten before the table; a new select copies type, using and natural
        // from the old one.
        Condition oldCond = select.getCondition();
        Condition newCond = rewriteCondition(oldCond);

        TableRef from = select.getTable();
        TableRef newFrom = rewriteSelectClause(from);
        if (oldCond == newCond && from == newFrom)
            return select;
        else
        {
            SelectStatement newSelect = new SelectStatement(
                    select.getJoinType(),
                    newFrom,
                    newCond,
                    select.getUsing(),
                    select.isNatural());

            return newSelect;
        }
    }

    /**
     * Rewrites an SQL expression.
     * To cancel changes made by deeper
     * rewriting methods, return the original expression.
     * @param expression The expression to be rewritten.
     * @return The original or modified expression.
     * 
     * @throws Exception
     */
    protected AbstractKeyParameter rewriteExpression(AbstractKeyParameter expression) throws Exception {
        // BaseNamedItem is tested first, so named items never reach the Condition or BinaryExpr
        // branches.
        if (expression instanceof BaseNamedItem) {
            return rewriteFunction((BaseNamedItem) expression);
        } else if (expression instanceof Condition) {
            return rewriteCondition((Condition) expression);
        } else if (expression instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) expression;
            AbstractKeyParameter left = rewriteExpression(b.getLeft());
            AbstractKeyParameter right = rewriteExpression(b.getRight());
            if (left != b.getLeft() || right != b.getRight())
                return new BinaryExpr(b.getOperator(), left, right);
        } else if (expression instanceof ArrayExpr) {
            ArrayExpr arr = (ArrayExpr) expression;
            boolean changed = false;
            // The array is always allocated but only used when at least one element changed.
            AbstractKeyParameter[] newItems = new AbstractKeyParameter[arr.getElements().length];
            int i = 0;
            for (AbstractKeyParameter item : arr.getElements()) {
                AbstractKeyParameter newItem = rewriteExpression(item);
                if (newItem != item)
                    changed = true;
                newItems[i++] = newItem;
            }
            if (changed)
                return new ArrayExpr(newItems);
        } else if (expression instanceof UnaryExpr) {
            UnaryExpr unary = (UnaryExpr) expression;
            AbstractKeyParameter op = unary.getOperand();
            AbstractKeyParameter newOp = rewriteExpression(op);
            if (op != newOp)
                return new UnaryExpr(unary.getOperator(), newOp, unary.isPostfix(), unary.getPrecedence());
        } else if (expression instanceof StreamKeyParameter) {
            // The subquery is rewritten in place and the same expression is returned, so callers
            // see no change here.
            StreamKeyParameter subquery = (StreamKeyParameter) expression;
            BaseStatement subStmt = subquery.getDelegate();
            this.rewriteStatement(subStmt);
        }
        // Unrecognised types and null come back unchanged.
        return expression;
    }

    protected SelectItem rewriteSelectItem(SelectItem node) throws Exception
    {
        if (null == node)
            return node;
        AbstractKeyParameter expr = node.getExpression();
        AbstractKeyParameter newExpr = this.rewriteExpression(expr);
        if (expr != newExpr)
            return new SelectItem(newExpr, node.getAlias(), node.getDirection(), node.getNullOrder());
        else
            return node;
    }

    /**
     * Rewrites an SQL condition.
     * To cancel changes made by deeper rewriting methods, return the original
     * condition.
     * @param condition The condition to be rewritten.
     * @return The original or modified condition.
     * 
     * @throws Exception
     */
    protected Condition rewriteCondition(Condition condition) throws Exception {
        if (condition instanceof CompositeCondition) {
            CompositeCondition comp = (CompositeCondition) condition;
            AbstractKeyParameter left = rewriteExpression(comp.getLeft());
            AbstractKeyParameter right = rewriteExpression(comp.getRight());
            // Rewriting one side to null deletes it: "a AND b" with a deleted becomes b. If the
            // kept side is not a Condition, or both sides are gone, the whole condition is
            // deleted.
            if (left == null) {
                if (right instanceof Condition)
                    return (Condition) right;
                else
                    return null;
            }
            if (right == null) {
                if (left instanceof Condition)
                    return (Condition) left;
                else
                    return null;
            }

            if (left != comp.getLeft() || right != comp.getRight())
                return new CompositeCondition(left, comp.getOperator(), right);
        } else if (condition instanceof NotCondition) {
            NotCondition notCond = (NotCondition) condition;
            AbstractKeyParameter op = rewriteExpression(notCond.getOperand());
            // Deleting the operand deletes the whole NOT.
            if (op == null)
                return null;
            if (op != notCond.getOperand())
                return new NotCondition(op);
        } else if (condition instanceof BetweenCondition) {
            BetweenCondition between = (BetweenCondition) condition;
            AbstractKeyParameter left = rewriteExpression(between.getExpression());
            if (left == null)
                throw new Exception(Messages.get(
                        "Deleting the left or right expression of SqlCondition is not supported."));

            // The subquery is rewritten in place; the new node reuses the same subquery object.
            boolean changed = rewriteStatement(between.getQuery());
            if (changed || left != between.getExpression())
                return new BetweenCondition(left, between.getQuery(), between.getOperator(), between.isNegated());
        } else if (condition instanceof SourceHolder) {
            SourceHolder wrapper = (SourceHolder) condition;
            boolean changed = rewriteStatement(wrapper.getSource());
            if (changed)
                return new SourceHolder(wrapper.getSource());
        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition comp = (ComparisonCondition) condition;
            // Conditions in the FALSE state are returned as is, without visiting their operands.
            if (comp.getState() == ComparisonOperator.FALSE)
                return condition;
            AbstractKeyParameter left = rewriteExpression(comp.getLeft());
            // No right operand means a single-operand comparison; only the left side is rewritten.
            if (comp.getRight() == null) {
                if (left == null)
                    throw new Exception(Messages.get(
                            "Deleting the left or right expression of SqlCondition is not supported."));

                if (left != comp.getLeft())
                    return new ComparisonCondition(left, comp.getState(), comp.getOperator(), null, comp.getEscape());
            } else {
                AbstractKeyParameter right1 = rewriteExpression(comp.getRight());
                // The escape may be null; rewriteExpression returns null for it and no error is
                // raised.
                AbstractKeyParameter right2 = rewriteExpression(comp.getEscape());
                if (left == null || right1 == null)
                    throw new Exception(Messages.get(
                            "Deleting the left or right expression of SqlCondition is not supported."));

                if (left != comp.getLeft() || right1 != comp.getRight() || right2 != comp.getEscape())
                    return new ComparisonCondition(left, comp.getState(), comp.getOperator(), right1, right2);
            }
        }
        return condition;
    }

    /**
     * Rewrites a list of items.
     * It calls rewriteObject for each item; items rewritten to null are dropped.
     * To cancel changes made by deeper rewriting methods, return the original list.
     * @param items The ItemList to be rewritten.
     * @return The original or modified list.
     * 
     * @throws Exception
     */
    protected <T> ColumnDefList<T> rewriteItems(ColumnDefList<T> items) throws Exception {
        // Items rewritten to null are dropped; a drop also counts as a change, so the shorter list
        // is returned. Passing a null list throws NullPointerException.
        ColumnDefList newItems = new ColumnDefList();
        boolean rewritten = false;
        for (Object o : items) {
            Object newItem = rewriteObject(o);
            if (o != newItem)
                rewritten = true;
            if (newItem != null)
                newItems.add(newItem);
        }
        // The original list object is returned when nothing changed, so callers can detect change
        // by reference.
        if (rewritten)
            return newItems;
        else
            return items;
    }
    
    /**
     * Rewrites a command: group by, having, union parts, order by, limit and offset
     */
    private boolean rewriteOrderItem(KeyMaterial cmd) throws Exception
        {
        boolean changed = false;

          // rewrite group by or table
        if (cmd instanceof SelectListSource) {
          SelectListSource grpList = (SelectListSource) cmd;
          SelectListSource newSelect = rewriteSelect(grpList);
          if (newSelect != grpList) {
            grpList.setColumns(newSelect.getColumns());
            grpList.setFrom(newSelect.getFrom());
            grpList.setWhere(newSelect.getWhere());
            changed = true;
          }
          // Each helper sets clauseKind itself before visiting, so overrides can read which clause
          // is current.
          if(rewriteColumns(cmd)) changed = true;
          if(rewriteTable(cmd)) changed = true;
          if(rewriteCriteria(cmd)) changed = true;
          
          // clauseKind is set before each clause so overrides see GROUPBY or HAVING while it is
          // visited.
          clauseKind = ClauseType.GROUPBY;
          ColumnDefList group = rewriteItems(grpList.getGroupBy());
          if (group != grpList.getGroupBy()){
                  grpList.setGroupBy(group, grpList.getGroupByMode());
                    changed = true;
            }
            
          clauseKind = ClauseType.HAVING;
          Condition having = rewriteCondition(grpList.getHaving());
          if (having != grpList.getHaving()){
              grpList.setHaving(having);
                    changed = true;
            }

          
        } else if (cmd instanceof UnionQuery2) {
          UnionQuery2 unionq = (UnionQuery2) cmd;
          
          // rewrite left and right query statements
          changed |= this.rewriteStatement(unionq.getLeft());
          changed |= this.rewriteStatement(unionq.getRight());
        }
                    
          // rewrite order by
          clauseKind = ClauseType.ORDERBY;
          ColumnDefList order = rewriteItems(cmd.getOrderBy());
          if (order != cmd.getOrderBy()){
              cmd.setOrderBy(order);
                    changed = true;
            }
          
          // rewrite limit
            if(cmd.getLimit() != null) {
              AbstractKeyParameter limitExpr = rewriteExpression(cmd.getLimit());
                if (limitExpr != cmd.getLimit()) {
                        cmd.setLimit(limitExpr);
                        changed = true;
                }
          }
            
          // rewrite offset
          if(cmd.getOffset() != null) {
              AbstractKeyParameter limitExpr = rewriteExpression(cmd.getOffset());
                if (limitExpr != cmd.getOffset()) {
                        cmd.setOffset(limitExpr);
                        changed = true;
                }
          }
          
          return changed;
        }

    /**
     * Rewrites a statement's columns, insert values, table, criteria
     *  and nested query.
     *      Returns true if there are modifications
     * @throws Exception
     */
    protected boolean rewriteStatementParts(BaseStatement command) throws Exception{

        boolean changed = false;
        
        // rewrite selected columns
        if(rewriteColumns(command)) changed = true;
        
        // rewrite insert into values, in case items are empty
        if(command instanceof InsertCommand && command.getColumns().size() == 0) {
        if(rewriteValues((InsertCommand) command)) changed = true;
        }
        
        // rewrite table
        if(rewriteTable(command)) changed = true;
        
        // rewrite criteria
        if(rewriteCriteria(command)) changed = true;

        // rewrite nested queries
        if(rewriteNestedQuery(command)) changed = true;

        return changed;
    }
    
    
    /**
     * Rewrites source statement:  colList, items, source, or table
     *  returns true if modifications found
     * @throws Exception
     */
    private boolean rewriteSourceStatement(BaseStatement stmt) throws Exception{
        boolean changed = false;
        
        // check statement for table
      if (stmt instanceof CreateTableCommand) {
        CreateTableCommand  createCmd = (CreateTableCommand ) stmt;
          
        // check table
        if(rewriteTable(stmt)) changed = true;
          
        ColumnDefList definitions = createCmd.getColumns();
        ColumnDefList newdefinitions = rewriteItems(definitions);
          if (newdefinitions != definitions) {
            createCmd.setColumns(newdefinitions);
            changed = true;
          }
      }
      
          // Rewrite an insert statement from its source options
      else if (stmt instanceof InsertStatement) {
        // check table or source
        if(rewriteTable(stmt)) changed = true;
        
        AbstractRequestOptions option = ((InsertStatement) stmt).getOptions();
        if(option instanceof SubQuerySource) {
          SubQuerySource subSource = (SubQuerySource) option;
          TableRef from = subSource.getTable();
          TableRef newFrom = rewriteSelectClause(from);
          if (newFrom != from) {
            subSource.setTable(newFrom);
            changed = true;
          }
        }
          else {
            // check items
            ColumnDefList items = option.getItems();
            ColumnDefList newItems = rewriteItems(items);
            
            if(newItems != items) {
              option.setItems(newItems);
              changed = true;
            }
          }
      }
      else {
        // delete and merge: columns, table, criteria and nested queries
        if(rewriteStatementParts(stmt)) changed = true;
      }
      
      return changed;
    }
    

  /**
   * Rewrites selected ColumnList items
   * returns true if modifications found
   * @throws Exception
   */
    private boolean rewriteColumns(BaseStatement command) throws Exception{
      boolean changed = false;
      clauseKind = ClauseType.COLUMNS;
      ColumnDefList selList = command.getColumns();
      ColumnDefList newSelList = rewriteItems(selList);
        if (newSelList != selList) {
          command.setColumns(newSelList);
            changed = true;
        }
        
      return changed;
    }
    
  /**
   * Rewrites values command and its values
   * returns true if modifications found
   * @throws Exception
   */
    private boolean rewriteValues(InsertCommand cmd) throws Exception {
      boolean changed = false;
      clauseKind = ClauseType.VALUES;
      ColumnDefList orValues = cmd.getParameters();
      ColumnDefList values = cmd.getValues();
      if(values != null) {
        for (int listIndex = 0; listIndex < values.size(); listIndex++) {
          // Each row must be a AbstractKeyParameter[]; rows are updated in place.
          AbstractKeyParameter[] list = (AbstractKeyParameter[]) values.get(listIndex);
          // rewrite values
          for (int arrIndex = 0; arrIndex < list.length; arrIndex++){
            AbstractKeyParameter cur = list[arrIndex];
            AbstractKeyParameter rw = rewriteExpression(cur);
            if (cur != rw){
                changed = true;
                // find changes
                if(orValues != null && cur instanceof ColumnRef) {
                ColumnRef val = (ColumnRef) cur;
                int change = orValues.indexOf(val);
                if (change > -1) {
                  if (rw instanceof ColumnRef)
                    orValues.set(change, (ColumnRef) rw);
                  else
                    orValues.remove(change);
                }
              }
              list[arrIndex] = rw; // update values
            }
          }
        }
      
        if(changed){  // update
          // The same values list is set back, since rows were already changed in place.
          cmd.setValues(values);
        }
      }
        return changed;
    }
  
    /**
     * Rewrites statement criteria
     *  Returns true if modifications found
     * @param command
     * @return true if criteria was modified
     * @throws Exception 
     */
    private boolean rewriteCriteria(BaseStatement command) throws Exception {
      boolean changed = false;
        clauseKind = ClauseType.CRITERIA;
        Condition selCondition = rewriteCondition(command.getCriteria());
        if (selCondition != command.getCriteria()) {
          command.setCriteria(selCondition);
          changed = true;
        }
        return changed;
    }
  
  
    /**
     * Rewrites statement table
     *  Returns true if modifications found
     * @param command
     * @return true if the table was modified
     * @throws Exception 
     */
    private boolean rewriteTable(BaseStatement command) throws Exception {
      boolean changed = false;
      clauseKind = ClauseType.TABLE;
      // Grouped commands carry a list of tables; other statements have at most one.
      if(command instanceof SelectListSource) {
        SelectListSource grpList = (SelectListSource) command;
        ColumnDefList tables = rewriteItems(grpList.getTables());
        if(tables != grpList.getTables()){
          grpList.setTables(tables);
              changed = true;
        }
      }
      else if (command.getTable() != null) {
        TableRef from = command.getTable();
        TableRef newFrom = rewriteSelectClause(from);
          if (newFrom != from) {
            command.setTable(newFrom);
              changed = true;
          }
      }
      return changed;
    }
  
    /**
     * Rewrites statement for nested queries of multiple types
     *  Returns true if modifications found
     * @param command
     * @return true if the nested query was modified
     * @throws Exception 
     */
    private boolean rewriteNestedQuery(BaseStatement command) throws Exception {
      boolean changed = false;
      
      clauseKind = ClauseType.NESTED_QUERY;
      // Only the first matching subquery kind is rewritten.
      if (command instanceof SubqueryCondition && ((SubqueryCondition) command).getQuery() != null)
        changed = rewriteStatement(((SubqueryCondition) command).getQuery());
      else if (command instanceof ExistsSubquery && ((ExistsSubquery) command).getSelectQuery() != null)
        changed = rewriteStatement(((ExistsSubquery) command).getSelectQuery());
      else if (command instanceof InSubquery && ((InSubquery) command).getSelectQuery() != null)
        changed = rewriteStatement(((InSubquery) command).getSelectQuery());
      
      return changed;
    }

    /**
     * Rewrites the whole statement. It rewrites all clauses in
     *  the statement, depending on the statement type.
     * 
     * 'clauseKind', 'currentStatement' are member variables keeping current statement and clause type,
     *  that are held in stack with the parent command states saved.
     *  
     * @param statement The statement to be rewritten.
     * @return True, if the statement was modified.
     * 
     * @throws Exception
     */
    protected boolean rewriteStatement(BaseStatement statement) throws Exception {
      
      // connect parental command to rewriters stack
        contextStack.push(new SavedContext(currentStatement, clauseKind));
        try {
        currentStatement = statement;
        boolean changed = false;
      
      // Check order by items for desired modifications 
        if (statement instanceof KeyMaterial) {
          changed = rewriteOrderItem((KeyMaterial) statement);
        }
        
        // Check source statement
        else if (statement instanceof CreateTableCommand
                || statement instanceof InsertStatement
                || statement instanceof DeleteStatement
                || statement instanceof MergeStatement) {
          changed = rewriteSourceStatement(statement);
        }
        
        // check statement options with items, criteria, and nested query
        else {
          changed = rewriteStatementParts(statement);
        }
      
        return changed;
        } finally {
      // restore previous command from stack and actual clause type
        SavedContext ctx = contextStack.pop();
        clauseKind = ctx.clauseType;
        currentStatement = ctx.statement;
        }
    }

    /**
     * Use this generic method to rewrite any object of interest.
     * @param node
     * @return
     * 
     * @throws Exception
     */
    protected <T> T rewriteObject(T node) throws Exception
    {
        // BaseNamedItem is tested before AbstractKeyParameter, and TableRef before it, so the more
        // specific handler wins. Overrides must return a value of the same type, as the casts are
        // unchecked.
        if (node instanceof ColumnRef2)
            return (T) rewriteSelectClause((ColumnRef2) node);
        else if (node instanceof BaseNamedItem)
            return (T) rewriteFunction((BaseNamedItem) node);
        else if (node instanceof TableRef)
            return (T) rewriteSelectClause((TableRef) node);
        else if (node instanceof AbstractKeyParameter)
            return (T) rewriteExpression((AbstractKeyParameter) node);
        else if (node instanceof SelectItem)
            return (T) rewriteSelectItem((SelectItem) node);
        else if (node instanceof ColumnDef2)
            return (T) rewriteNode((ColumnDef2) node);
        return node;
    }
}
