package NorriTix;

/**
 * Rewrites a query containing cross-applied table-valued functions into a plain query plus one
 * extra column per function argument.
 */
class CrossApplyRewriter {
  
  public static AbstractKeyParameter firstArgument(FunctionNode t) throws Exception {
    return argumentAt(t, 0);
  }

  public static String getRootPathArgument(FunctionNode t) throws Exception {
    AbstractKeyParameter argument = argumentAt(t, 1);
    if (argument != null) {
      // RootPath and Flags are rejected unless b() holds, so only constant arguments get past this
      // check.
      if (argument.b() == false) {
        throw Messages.a("SqlException", "Argument '{0}' to table-valued function '{1}' must be a constant expression.", new Object[] {
          "RootPath", getFunctionName(t)
        });
      }
      return argument.c().a("");
    }
    // A missing RootPath gives null, while a missing Flags gives 0.
    return null;
  }

  public static int getFlagsArgument(FunctionNode t) throws Exception {
    AbstractKeyParameter argument = argumentAt(t, 2);
    if (argument != null) {
      if (argument.b() == false) {
        throw Messages.a("SqlException", "Argument '{0}' to table-valued function '{1}' must be a constant expression.", new Object[] {
          "Flags", getFunctionName(t)
        });
      }
      return argument.c().a(0);
    }
    return 0;
  }

  /**
   * Returns null when the call has fewer than i + 1 arguments. Positions are 0 = column reference,
   * 1 = RootPath, 2 = Flags.
   */
  public static AbstractKeyParameter argumentAt(FunctionNode t, int i) {
    FunctionCall fc = t.a();
    if (fc.m_().size() <= i) {
      return null;
    }
    return (AbstractKeyParameter)fc.m_().get(i);
  }

  public static String getFunctionName(FunctionNode t) {
    return t.a().m();
  }

  /**
   * Works on a clone, so the request in si is left unchanged by ColumnRefRewriter.
   */
  public static SequencedItem simplifyCrossApply(SequencedItem si, int[] columnCount) throws Exception {
    QueryRequest queryRequest = (QueryRequest)si.a().clone();
    new ColumnRefRewriter().rewriteRequest(queryRequest);

    // The column count is returned through columnCount[0] before the __ca__ columns are appended.
    // The caller can then tell the query's own columns from the added ones, e.g. 3 selected
    // columns plus 2 functions give 5 columns with columnCount[0] = 3.
    columnCount[0] = queryRequest.h().a_().size();
    // The function chain is read from the original request, not from the rewritten clone.
    queryRequest = appendArgumentColumns(si.a(), queryRequest);

    SequencedItem result = new SequencedItem(queryRequest, si.b(), null, si.e());
    result.a(si.c());
    return result;
  }
  
  /**
   * Walks the chain of table functions through c(). Each function adds its first argument as a
   * column named __ca__1, __ca__2 and so on, in chain order.
   */
  private static QueryRequest appendArgumentColumns(QueryRequest outerRequest, QueryRequest request) throws Exception {
    KeyMaterial outerQuery = request.h();
    
    FunctionNode jt = outerRequest.h().e().o();
    
    int count = 0;
    ColumnDefList list = outerQuery.a_();
    while (jt != null) {
      count++;
      
      AbstractKeyParameter argument = firstArgument(jt);
      // A function with no arguments stops the whole rewrite.
      if (argument == null) {
        throw Messages.a("SqlException", "Table-valued function '{0}' requires a column reference as the first argument.", new Object[0]);
      }
      
      String argumentName = (new StringBuilder("__ca__")).append(count).toString();
      list.add(aliasColumn(argument, argumentName));
      
      jt = jt.c();
    }
    
    outerQuery.a(list);
    return new QueryRequest(outerQuery);
  }

  /**
   * Re-creates the expression under the new alias. Any expression type not listed here raises an
   * error.
   */
  private static BaseNamedItem aliasColumn(AbstractKeyParameter expr, String name) throws Exception {
    if (expr instanceof AliasedExpr) {
      AliasedExpr aliasedExpr = (AliasedExpr) expr;
      return new AliasedExpr(aliasedExpr.i(), aliasedExpr.j(), name);
    }
    if (expr instanceof NamedExpression) {
      NamedExpression namedExpr = (NamedExpression) expr;
      return new NamedExpression(name, (ColumnRef) namedExpr.a());
    }
    if (expr instanceof FunctionCall) {
      FunctionCall f = (FunctionCall) expr;
      return new FunctionCall(f.j(), name, f.m_(), f.d());
    }
    if (expr instanceof CastExpr) {
      CastExpr c = (CastExpr) expr;
      return new CastExpr(name, (BinaryExpr) c.a());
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
      return new StreamKeyColumn(name, ske);
    }
    throw ErrorFactory.a("simplifyCrossApplyQuery", "Invalid expression type", new Object[0]);
  }
  
  /**
   * Strips cross-apply references from the select clause and conditions. A null return from a
   * rewrite means the part is removed.
   */
  private static class ColumnRefRewriter extends SqlQueryRewriter {
    private FunctionNode crossApplyTable;
    
    @Override
    protected ColumnRef2 rewriteSelectClause(ColumnRef2 selectClause) throws Exception {
      if (selectClause.v() == true) {
        // The function is kept so currentTable can fall back to it once the clause no longer holds
        // it.
        crossApplyTable = selectClause.o();
        return new ColumnRef2(selectClause.a(), selectClause.b(), selectClause.c(), selectClause.d(), selectClause.e(), selectClause.f(), selectClause.g(), selectClause.h(), null);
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
        AbstractKeyParameter expr = rewriteExpression(bc.g());
        if (expr == null) {
          return null;
        }
        if (expr != bc.g()) {
          return new BetweenCondition(expr, bc.e(), bc.f(), bc.n());
        }
      } else if (c instanceof ComparisonCondition) {
        ComparisonCondition ct = (ComparisonCondition) c;
        
        AbstractKeyParameter left = rewriteExpression(ct.g());
        // A comparison with no h() operand depends only on its left side.
        if (ct.h() == null) {
          if (left == null) {
            return null;
          }
          if (left != ct.g()) {
            return new ComparisonCondition(left, ct.n(), ct.o(), null, ct.p());
          }
        } else {
          AbstractKeyParameter right = rewriteExpression(ct.h());
          AbstractKeyParameter right2 = rewriteExpression(ct.p());
          
          if (left == null || right == null) {
            return null;
          }
          if (left != ct.g() || right != ct.h() || right2 != ct.p()) {
            return new ComparisonCondition(left, ct.n(), ct.o(), right, right2);
          }
        } 
      } 
      return super.rewriteCondition(c);
    }
    
    private Condition rewriteBinaryCondition(CompositeCondition c) throws Exception {
      AbstractKeyParameter left = rewriteExpression(c.e());
      AbstractKeyParameter right = rewriteExpression(c.f());
      
      // If a side is removed under any operator other than And, the whole condition is dropped.
      // Dropping only one side of an Or would make the filter stricter than written.
      if ((left == null || right == null) && c.g() != LogicalOperator.And) {
        return null;
      }
      
      // Under And, the surviving side is kept, but only if it is itself a Condition.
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
      // When nothing changed, the same instance is returned, so callers can detect "no change" by
      // identity.
      if (left == c.e() && right == c.f()) {
        return c;
      }
      return new CompositeCondition(left, c.g(), right);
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
        FunctionNode table = currentTable();
        if (table != null) {
          return table.a(si, true);
        }
      } 
      return false;
    }
    
    /**
     * Prefers the table of the statement being rewritten and otherwise uses the recorded
     * cross-apply table.
     */
    private FunctionNode currentTable() {
      FunctionNode outerTable = currentStatement.e().o();
      return (outerTable != null) ? outerTable : crossApplyTable;
    }
  }
}
