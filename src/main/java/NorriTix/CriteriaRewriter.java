/*
 * Rewrites query expressions by evaluating ahead of time whatever can be evaluated. Function
 * calls, casts and binary expressions whose resource is ready become literal ColumnRef values. In
 * the select list, an expression holding a subquery source is run and replaced by a boolean
 * literal. Anything that cannot be evaluated falls through to SqlQueryRewriter. One evaluation
 * context is created on first use and reused for later expressions.
 */
package NorriTix;

public class CriteriaRewriter extends SqlQueryRewriter
{
    private final ConnectionProperties connection;

    private RequestContext evaluationContext;
    private ResourceResolver rowSource;

    public CriteriaRewriter(ConnectionProperties connection)
    {
        this.connection=connection;
        // The resource resolver is taken once from the connection and used for every expression.
        rowSource=connection.getResourceResolver();
    }

    @Override
    protected AbstractKeyParameter rewriteExpression(AbstractKeyParameter expr)
        throws Exception
    {
        if ((expr instanceof FunctionCall)||(expr instanceof CastExpr)||(expr instanceof BinaryExpr))
        {
            // A null result means the expression is not evaluable now, and it is passed on
            // unchanged to the later steps.
            ColumnRef cpv=evaluateValue(expr);

            if (cpv!=null)
                return cpv;
        }

        if (((expr instanceof SourceHolder))&&(clauseKind==ClauseType.COLUMNS))
        {
            KeyMaterial r=((SourceHolder)expr).getSource();

            if (r!=null)
            {
                SqlBuilder b2=SqlBuilder.create();
                // Inlining values makes the SQL text self-contained, since it is executed as a
                // separate statement during rewriting.
                b2.getOptions().setInlineValues(true);

                b2.append((BaseStatement)r);

                String r2=b2.getSql();

                // The subquery runs immediately; any returned row gives the literal true, and no
                // rows gives false.
                if (new SubqueryExecutor().prepare(connection, 1, r2).execute((ExecutionListener)null).hasRows()) {
                    return new ColumnRef(DataType.BOOLEAN, "true");
                } else {
                    return new ColumnRef(DataType.BOOLEAN, "false");
                }
            }
        }
        return super.rewriteExpression(expr);
    }

    @Override
    protected BaseNamedItem rewriteFunction(BaseNamedItem expr)
        throws Exception
    {
        // Only select-list items are evaluated. An aliased item wrapping a function is rebuilt
        // around the rewritten function, keeping its parent and column name.
        if (clauseKind==ClauseType.COLUMNS)
        {
            if ((expr instanceof AliasedExpr))
            {
                AliasedExpr aca=(AliasedExpr)expr;
                AbstractKeyParameter col=aca.getParentItem();

                if ((col!=null)&&((col instanceof FunctionCall)))
                {
                    return new AliasedExpr(aca.getParent(), aca.getColumnName(), rewriteExpression(col));
                }
            }
            else {
                if (((expr instanceof FunctionCall))||((expr instanceof CastExpr)))
                {
                    ColumnRef cpv=evaluateValue(expr);

                    if (cpv!=null)
                    {
                        // The literal is wrapped so the select item keeps its original alias.
                        return new NamedExpression(expr.getAlias(), cpv);
                    }
                }
            }
        }

        return super.rewriteFunction(expr);
    }

    /**
     * Returns null when the expression cannot be evaluated now, so callers keep the original. A
     * function needs the SQL function its call names and a ready resource, while casts and
     * binary expressions need readiness only. A zero-argument function named like a parameter
     * takes that parameter's value. Any failure also yields null.
     */
    private ColumnRef evaluateValue(AbstractKeyParameter expr)
        throws Exception
    {
        ResourceProvider rm=rowSource.resolve(expr);

        boolean eval=false;

        if ((expr instanceof FunctionCall))
        {
            BaseFunction rs=null;
            try
            {
                // A failure to build the request is treated as "not evaluable" and is not raised.
                rs=rm.createRequest(getEvaluationContext());
            }
            catch (Exception e) {
                // ignore
            }

            eval=((rs!=null)&&(rm.isReady()));
        }
        else
        {
            if (((expr instanceof CastExpr))||((expr instanceof BinaryExpr)))
                eval=rm.isReady();
        }
        AlgorithmParams dri;
        if (eval)
        {
            dri=null;
            try
            {
                ResponseInfo info=null;
                Object value=null;
                if ((expr instanceof FunctionCall))
                {
                    FunctionCall fcall=(FunctionCall)expr;

                    // A function with no arguments that shares its name with a parameter takes the
                    // parameter's object instead of running the resource.
                    if ((fcall.getArguments().size()==0)&&(evaluationContext.getParameters().find(fcall.getName())!=null))
                    {
                        value=evaluationContext.getParameters().find(fcall.getName()).getObject();
                    }
                }

                if (value==null) value=rm.execute(getEvaluationContext(), null);

                // evaluationContext is set by this point, because getEvaluationContext ran above
                // on every path that reaches here.
                info=rm.describe(evaluationContext);

                // The literal's type comes from the resource's description, and it is formatted
                // with the connection's format options.
                dri=new AlgorithmParams(info.dataType, value, connection.getFormatOptions());

                return new ColumnRef(dri);
            }
            catch (Exception e) {
                // ignore
            }
        }

        return null;
    }

    private RequestContext getEvaluationContext()
    {
        // Created on first use with the statement current at that moment and reused afterwards.
        if (evaluationContext==null)
        {
            evaluationContext=new QueryRequestContext(connection, currentStatement, null);
        }

        return evaluationContext;
    }
}
