/*
 * Rewrites a query that uses CROSS APPLY table-valued functions into a plain query with extra
 * columns. simplifyCrossApply clones the owner request and runs ColumnRefRewriter over it. That
 * strips the applied-function chain from the table reference and drops columns the chain holds,
 * along with conditions that lose an operand. Each function's first argument is then appended as a
 * column aliased __ca__1, __ca__2 and so on. columnCount receives the column count before those
 * extras are added. The other static helpers read a function's positional arguments.
 */
package NorriTix;

class CrossApplyRewriter {
  
  /**
   * Argument 0 is the column reference; this returns null when the call has no arguments.
   */
  public static AbstractKeyParameter firstArgument(AppliedFunction t) throws Exception {
    return argumentAt(t, 0);
  }

  public static String getRootPathArgument(AppliedFunction t) throws Exception {
    AbstractKeyParameter argument = argumentAt(t, 1);
    if (argument != null) {
      // RootPath and Flags are rejected unless isConstant() holds, so only constant arguments get
      // past this check.
      if (argument.isConstant() == false) {
        throw Messages.createException("SqlException", "Argument '{0}' to table-valued function '{1}' must be a constant expression.", new Object[] {
          "RootPath", getFunctionName(t)
        });
      }
      // An absent value falls back to the "" default passed to getString.
      return argument.evaluateValue().getString("");
    }
    return null;
  }

  public static int getFlagsArgument(AppliedFunction t) throws Exception {
    AbstractKeyParameter argument = argumentAt(t, 2);
    if (argument != null) {
      if (argument.isConstant() == false) {
        throw Messages.createException("SqlException", "Argument '{0}' to table-valued function '{1}' must be a constant expression.", new Object[] {
          "Flags", getFunctionName(t)
        });
      }
      // Both getString and toInt are given 0 as their fallback, and a missing argument also yields
      // 0.
      return StringUtils.toInt(argument.evaluateValue().getString("0"), 0);
    }
    return 0;
  }

  public static AbstractKeyParameter argumentAt(AppliedFunction t, int i) {
    FunctionCall fc = t.getFunction();
    // Index i exists only when the list holds more than i entries; otherwise this returns null
    // rather than raising an index error.
    if (fc.getArguments().size() <= i) {
      return null;
    }
    return (AbstractKeyParameter)fc.getArguments().get(i);
  }

  public static String getFunctionName(AppliedFunction t) {
    return t.getFunction().getName();
  }

  public static SequencedItem simplifyCrossApply(SequencedItem si, int[] columnCount) throws Exception {
    QueryRequest queryRequest = (QueryRequest)si.getOwner().clone();
    new ColumnRefRewriter().rewriteRequest(queryRequest);

    // The count is taken before argument columns are added. For example, 3 selected columns with
    // two applied functions give 3 here and 5 in the final query.
    columnCount[0] = queryRequest.getQuery().getColumns().size();
    // The original owner is passed because the rewritten clone's table reference no longer carries
    // the applied-function chain.
    queryRequest = appendArgumentColumns(si.getOwner(), queryRequest);

    SequencedItem result = new SequencedItem(queryRequest, si.getParameters(), null, si.getLabel());
    result.setProperties(si.getProperties());
    return result;
  }
  
  private static QueryRequest appendArgumentColumns(QueryRequest outerRequest, QueryRequest request) throws Exception {
    // outerQuery is the rewritten clone's query, while the chain comes from outerRequest, the
    // unrewritten original.
    KeyMaterial outerQuery = request.getQuery();
    
    AppliedFunction jt = outerRequest.getQuery().getTable().getApplied();
    
    int count = 0;
    ColumnDefList list = outerQuery.getColumns();
    // Walks the chain through getNext, numbering from 1, so the first function's argument becomes
    // __ca__1 and the second __ca__2.
    while (jt != null) {
      count++;
      
      AbstractKeyParameter argument = firstArgument(jt);
      if (argument == null) {
        throw Messages.createException("SqlException", "Table-valued function '{0}' requires a column reference as the first argument.", getFunctionName(jt));
      }
      
      String argumentName = (new StringBuilder("__ca__")).append(count).toString();
      list.add(aliasColumn(argument, argumentName));
      
      jt = jt.getNext();
    }
    
    outerQuery.setColumns(list);
    return new QueryRequest(outerQuery.toString(), outerQuery, outerQuery.getType());
  }

  /**
   * Re-creates an argument expression under a new alias as the matching item type. A BinaryExpr is
   * wrapped in a CastExpr to carry the alias, and any unlisted type throws.
   */
  private static BaseNamedItem aliasColumn(AbstractKeyParameter expr, String name) throws Exception {
    if (expr instanceof AliasedExpr) {
      AliasedExpr aliasedExpr = (AliasedExpr) expr;
      return new AliasedExpr(aliasedExpr.getParent(), aliasedExpr.getColumnName(), name, aliasedExpr.getParentItem());
    }
    if (expr instanceof NamedExpression) {
      NamedExpression namedExpr = (NamedExpression) expr;
      // This assumes the named expression wraps a ColumnRef; any other value fails the cast.
      return new NamedExpression(name, (ColumnRef) namedExpr.getValue());
    }
    if (expr instanceof FunctionCall) {
      FunctionCall f = (FunctionCall) expr;
      return new FunctionCall(f.getName(), name, f.getArguments(), f.isDistinct(), f.getFilter());
    }
    if (expr instanceof CastExpr) {
      CastExpr c = (CastExpr) expr;
      return new CastExpr(name, c.getExpression());
    }
    if (expr instanceof BinaryExpr) {
      BinaryExpr b = (BinaryExpr) expr;
      return new CastExpr(name, b);
    }
    if (expr instanceof ColumnRef) {
      ColumnRef cr = (ColumnRef) expr;
      return new NamedExpression(name, cr);
    }
    if (expr instanceof StreamKeyParameter) {
      StreamKeyParameter ske = (StreamKeyParameter) expr;
      return new AliasedExpr(name, ske);
    }
    throw ExceptionFactory.create("simplifyCrossApplyQuery", "Invalid expression type", new Object[0]);
  }
  
  private static class ColumnRefRewriter extends SqlQueryRewriter {
    private AppliedFunction crossApplyTable;
    
    @Override
    protected TableRef rewriteSelectClause(TableRef selectClause) throws Exception {
      // The chain is saved in crossApplyTable before the reference is rebuilt without it, so later
      // column checks can still find it.
      if (selectClause.isCrossApply() == true) {
        crossApplyTable = selectClause.getApplied();
        return new TableRef(selectClause.getCatalog(), selectClause.getSchema(), selectClause.getTableName(), selectClause.getAlias(), selectClause.getJoin(), selectClause.getNested(), selectClause.getSubquery(), selectClause.getFunction(), null);
      }
      return selectClause;
    }
    
    @Override
    protected Condition rewriteCondition(Condition c) throws Exception {
      if (c instanceof CompositeCondition) {
        return rewriteBinaryCondition((CompositeCondition) c);
      }
      if (c instanceof BetweenCondition) {
        BetweenCondition bc = (BetweenCondition) c;
        AbstractKeyParameter expr = rewriteExpression(bc.getExpression());
        // A null rewrite means the operand was removed, so the whole condition is dropped; an
        // unchanged operand falls through to the base rewriter.
        if (expr == null) {
          return null;
        }
        if (expr != bc.getExpression()) {
          return new BetweenCondition(expr, bc.getQuery(), bc.getOperator(), bc.isNegated());
        }
      } else if (c instanceof ComparisonCondition) {
        ComparisonCondition ct = (ComparisonCondition) c;
        
        AbstractKeyParameter left = rewriteExpression(ct.getLeft());
        if (ct.getRight() == null) {
          if (left == null) {
            return null;
          }
          if (left != ct.getLeft()) {
            return new ComparisonCondition(left, ct.getState(), ct.getOperator(), null, ct.getEscape());
          }
        } else {
          AbstractKeyParameter right = rewriteExpression(ct.getRight());
          // The escape operand may come back null without dropping the condition; only left and
          // right are required.
          AbstractKeyParameter right2 = rewriteExpression(ct.getEscape());
          
          if (left == null || right == null) {
            return null;
          }
          if (left != ct.getLeft() || right != ct.getRight() || right2 != ct.getEscape()) {
            return new ComparisonCondition(left, ct.getState(), ct.getOperator(), right, right2);
          }
        } 
      } 
      return super.rewriteCondition(c);
    }
    
    private Condition rewriteBinaryCondition(CompositeCondition c) throws Exception {
      AbstractKeyParameter left = rewriteExpression(c.getLeft());
      AbstractKeyParameter right = rewriteExpression(c.getRight());
      
      // For any operator other than And, losing either side drops the condition. Under And, the
      // surviving side is kept if it is a Condition, so "a = 1 AND x.col = 2" with x.col removed
      // becomes "a = 1".
      if ((left == null || right == null) && c.getOperator() != LogicalOperator.And) {
        return null;
      }
      
      if (left == null) {
        if (right instanceof Condition) {
          return (Condition) right;
        }
        return null;
      } 
      if (right == null) {
        if (left instanceof Condition) {
          return (Condition) left;
        }
        return null;
      } 
      if (left == c.getLeft() && right == c.getRight()) {
        return c;
      }
      return new CompositeCondition(left, c.getOperator(), right);
    }

    @Override
    protected BaseNamedItem rewriteFunction(BaseNamedItem si) throws Exception {
      if (isCrossApplyColumn(si)) {
        return null;
      }
      return si;
    }

    private boolean isCrossApplyColumn(BaseNamedItem si) {
      if (si instanceof AliasedExpr) {
        AppliedFunction table = currentTable();
        if (table != null) {
          return table.holds(si, true);
        }
      } 
      return false;
    }
    
    private AppliedFunction currentTable() {
      // Prefers the chain still attached to the current statement's table, falling back to the one
      // saved from the select clause.
      AppliedFunction outerTable = currentStatement.getTable().getApplied();
      return (outerTable != null) ? outerTable : crossApplyTable;
    }
  }
}
