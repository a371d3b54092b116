/*
 * Rewrites the table references of SELECT queries so that nested references become flat joins,
 * after first running NestedQueryVisitor on the query. visit skips statements that are not
 * queries, recurses into both sides of a union, and writes the table list back only when an entry
 * changed. normalizeCriteria builds its result bottom-up: a copy of the base table, then each join
 * in the chain applied in order.
 */
package NorriTix;

import java.util.List;

// Normalizes nested table references and joins of select queries, descending into both sides of unions.
class NormalizationVisitor extends BaseVisitor
{
    public NormalizationVisitor(BaseVisitor parent, List<Exception> errors)
    {
    	super(parent, errors);
    }

    @Override
    public void visit(BaseStatement item, SchemaProvider arg) throws Exception
    {
        // visit the querys to normalize
        if (!(item instanceof KeyMaterial))
        {
            return;
        }
        
        if (item instanceof UnionQuery2)
        {
            visit(((UnionQuery2)item).getLeft(), arg);
            visit(((UnionQuery2)item).getRight(), arg);
            return;
        }
        
        // Any other query statement is treated as a SelectListSource, and the cast fails
        // otherwise.
        SelectListSource query = (SelectListSource)item;
        query.accept(new NestedQueryVisitor(this, errors, arg));
        
        ColumnDefList selectList = query.getTables();
        boolean flag = false;

        for (int i = 0; i < selectList.size(); ++i)
        {
        	TableRef column = ((TableRef)selectList.get(i));
            // Nested entries are flattened first and may be rewritten again below if they still
            // need normalization.
            if (column.isNested())
            {
                column = normalizeCriteria(column);
                selectList.set(i, column);
                flag = true;
            }

            if (!NormalizationRules.requiresNormalization(column))
            {
                continue;
            }

            // An entry that needs normalization but cannot get it aborts the whole visit, with the
            // query text in the message.
            if (!NormalizationRules.supportsNormalization(column))
            {
                throw Messages.createException("Normalization No Support Exception", "Normalization is not supported for the SQL statement '{0}'.", new Object[] { query.toString() });
            }

            selectList.set(i, normalizeCriteria(column));
            flag = true;
        }

        if (flag)
        {
            query.setTables(selectList);
        }

    }

    private static TableRef normalizeCriteria(TableRef item) throws Exception
    {
    	TableRef lhs = item;
        
        TableRef rhs;
        if (item.isNested())
        {
            rhs = normalizeCriteria(item.getNested());
        }
        else
        {
            // A base that is not nested is copied field by field, with two constructor arguments
            // set to null.
            rhs = new TableRef(item.getCatalog(), item.getSchema(), item.getTableName(), item.getAlias(), null, null, item.getSubquery(), item.getFunction(), item.getTableOptions());
        }

        if (NormalizationRules.supportsNormalization(item))
        {
        	ColumnDefList selectStatements = new ColumnDefList();

            // The chain is the item's own join followed by the joins that JoinFactory.collectJoins
            // gathers from the joined table.
            if (item.hasJoin())
            {
                selectStatements.add(item.getJoin());
                JoinFactory.collectJoins(selectStatements, item.getJoin().getTable());
            }

            for (int i = 0; i < selectStatements.size(); ++i)
            {
            	SelectStatement select = (SelectStatement)selectStatements.get(i);
                TableRef table = select.getTable();
                
                // Each joined table is unwrapped to its innermost nested reference before it is
                // copied into the join.
                while (table.isNested())
                {
                    table = table.getNested();
                }

                rhs = JoinFactory.createJoin(rhs, new TableRef(table.getCatalog(), table.getSchema(), table.getTableName(), table.getAlias(), null, null, table.getSubquery(), table.getFunction(), table.getTableOptions()), select.getJoinType(), select.getCondition(), select.getUsing(), select.isNatural());
            }
        }
        else
        {
        	// Without support, only the item's single join is applied again, using its table as
        	// is.
        	SelectStatement stmt = item.getJoin();
            
            rhs = JoinFactory.createJoin(rhs, stmt.getTable(), stmt.getJoinType(), stmt.getCondition(), stmt.getUsing(), stmt.isNatural());
        }

        return rhs;
    }
}
