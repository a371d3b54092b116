/*
 * Rewrites the unqualified column references in a parsed query so that each one names the table
 * alias it comes from. visit runs a nested-query visitor first and then gathers the query's
 * sources. It expands each star into one star per source and then resolves the select list, the
 * join chain, WHERE, GROUP BY, HAVING and ORDER BY in turn. Each of these goes through a single
 * ColumnResolverVisitor whose clause setting is changed per clause. Set-operator queries recurse
 * into both sides. Only the first unknown or ambiguous column is recorded, and it is thrown at the
 * end, only for strict queries.
 */
package NorriTix;

import java.util.List;

final class ColumnResolver extends BaseVisitor {

	/**
	 * One shared filter for collecting sources, used both for the statement and for derived tables
	 * in findMatchingSource.
	 */
	private static final TableFilter resolverOptions                      = new BooleanTableFilter(false);
		
	public ColumnResolver(final BaseVisitor parent, final List<Exception> errors) {
		super (parent, errors);
	}
	
	/**
	 * Wraps the derived table's inner FROM in an empty select so visitSafely resolves it. A new
	 * TableRef is built only if the inner reference changed; otherwise the same object comes back.
	 */
	private TableRef resolveSubquery (final TableRef query, final SchemaProvider context) throws Exception {
		if (!query.isNested()) return query;
		final SelectListSource select = new SelectListSource (null);
		select.setColumns (new ColumnDefList<BaseNamedItem>());				
		select.setFrom(query.getNested());
		visitSafely (select, context);
		final TableRef compid = select.getFrom();				
		if (compid != query.getNested())
			return new TableRef (null, null, query.getTableName(), query.getAlias(), query.getJoin(), compid, null, null, null);
		return query;		
	}
	
	/**
	 * Non-query statements are ignored. The visitor is built once and reused, so the clause set
	 * last before each transform decides how select-list aliases are treated.
	 */
	@Override
	public void visit (final BaseStatement compstmt, final SchemaProvider context) throws Exception {
		//ignore statements that are not queries
		if (!(compstmt instanceof KeyMaterial))
			return;
		
		//if set operator, resolve columns recurse for each member
		if (compstmt instanceof UnionQuery2) {
			this.visitSafely (((UnionQuery2)compstmt).getLeft(), context);
			this.visitSafely (((UnionQuery2)compstmt).getRight(), context);
			return;
		}
		
		// Nested queries are resolved before this query's own columns.
		compstmt.accept(new NestedQueryVisitor (this, errors, context));
		
		
		//collect the sources of the query
		final ColumnDefList sources = DataTypeMapper.getTables (compstmt, resolverOptions);
				
		// The cast relies on every query that is not a UnionQuery2 being a SelectListSource.
		final SelectListSource query = (SelectListSource) compstmt;
		//compile a list of all columns
		final ColumnDefList columns = query.getColumns();
		// Aliased select items collected here later let GROUP BY, HAVING and ORDER BY refer to an
		// alias instead of a source column.
		final ColumnDefList cols = new ColumnDefList<TableRef>();			
		
		//resolve the select list columns
		final ColumnResolverVisitor vis = new ColumnResolverVisitor();
		vis.setClause (ClauseType.COLUMNS);		
		vis.setContext (context);
		vis.setSources (sources);
		int i = 0;
		// l is the live list length, because star expansion changes the list size while the loop
		// runs.
		int l = query.getColumns().size();
		for (; i < l; i++) {
			final BaseNamedItem expr = (BaseNamedItem) columns.get(i);
			//collect aliased columns
			if (expr.hasAlias()) 
				cols.add (expr);			
			// Items that already carry a parent qualifier are left as they are.
			if (expr.getParent() != null) continue;		
			if (expr instanceof StarColumn) {
				//expand the wildcard into one entry per source
				int k = 0;
				for (; k < sources.size(); k++) {
					final TableRef source = (TableRef) sources.get(k);
					final TableRef newref = new TableRef (source.getAlias());
					columns.add (i + k, new StarColumn(newref));
				}
				//remove the wildcard
				columns.remove (i + k);				
				// Example with sources A and B and a star at i=0: stars for A and B go to 0 and 1,
				// the original moves to 2 and is removed, and i and l each grow by 1. With no
				// sources, the star is removed, and i and l drop by one.
				i += (k - 1);
				l += (k - 1);
			} else {
				// transform returns the same object when nothing changed, so only a changed item
				// is stored back.
				final BaseNamedItem newref = (BaseNamedItem) ExpressionTransformer.transform (expr, null, vis);
				if (expr != newref)
					columns.set (i, newref);
			}
		}
		// Aliases are handed over only after the select list, so select items are never matched
		// against each other.
		vis.setSourceColumns (cols);
		query.setColumns(columns);
		
		//resolve the FROM clause
		TableRef fromref = query.getFrom();
		if (fromref != null && fromref.isNested())
			fromref = this.resolveSubquery (fromref, context);
		// Walks the join chain. Nested tables are resolved and each condition is rewritten. The
		// clause is still COLUMNS here, so aliases are not considered. A changed join is swapped
		// into fromref through replaceJoin.
		SelectStatement join = fromref == null ? null : fromref.getJoin();
		while (join != null) {
			TableRef compid = join.getTable();
			if (compid.isNested())
				compid = this.resolveSubquery (compid, context);
			final Condition condition = (Condition) ExpressionTransformer.transform (join.getCondition(), null, vis);
			if (condition != join.getCondition() || compid != join.getTable())
				fromref = ExpressionTransformer.replaceJoin (fromref, join, new SelectStatement (join.getJoinType(), compid, condition, join.getUsing(), join.isNatural()));
			join = compid.getJoin();
		}
		if (fromref != query.getFrom())
			query.setFrom(fromref);

		//resolve the WHERE clause
		if (query.getWhere() != null) {
			vis.setClause (ClauseType.CRITERIA);
			query.setWhere ((Condition) ExpressionTransformer.transform (query.getWhere(), null, vis));
		}
		
		//resolve the GROUP BY clause
		ColumnDefList groupby = query.getGroupBy();
		if (groupby != null && groupby.size() > 0) {
			vis.setClause (ClauseType.GROUPBY);
			for (int k = 0; k < groupby.size(); k++) {
				// GROUP BY items are rewritten in place in the query's own list and then set back
				// together with the existing group-by mode.
				final AbstractKeyParameter baseexp = (AbstractKeyParameter) groupby.get(k);
				final AbstractKeyParameter exp = ExpressionTransformer.transform (baseexp, null, vis);
				if (baseexp != exp) 
					groupby.set(k, exp);
			}
			query.setGroupBy (groupby, query.getGroupByMode());
		}
		
		//resolve the HAVING clause
		if (query.getHaving() != null) {
			vis.setClause (ClauseType.HAVING);
			query.setHaving ((Condition)ExpressionTransformer.transform (query.getHaving(), null, vis));
		}
		
		//resolve the ORDER BY clause
		ColumnDefList order = query.getOrderBy();
		if (order != null && order.size() > 0) {
			vis.setClause (ClauseType.ORDERBY);
			for (int k = 0; k < order.size(); k++) {
				final SelectItem sort = (SelectItem) order.get(k);
				final AbstractKeyParameter baseexp = sort.getExpression();
				final AbstractKeyParameter exp = ExpressionTransformer.transform (baseexp, null, vis);
				// Rebuilt items keep their alias, direction and null ordering; only the expression
				// changes.
				if (baseexp != exp)
					order.set (k, new SelectItem (exp, sort.getAlias(), sort.getDirection(), sort.getNullOrder()));
			}
			query.setOrderBy(order);
		}
	
		//resolution errors are only raised for strict queries
		if (!query.isStrict())
		    return;
		
		//if any errors are found, throw it
		if (vis.getError() != null)
			throw vis.getError();	
		
	}	
			
	/**
	 * Rewrites unqualified column nodes into alias-qualified ones. visit sets the sources, context
	 * and clause before each clause it processes, and the first failure is kept in error.
	 */
	class ColumnResolverVisitor implements ExpressionRewriter	{

		private ColumnDefList<TableRef> sources;
		private ColumnDefList<BaseNamedItem> sourceColumns;
		private SchemaProvider context;
		private ClauseType clause = ClauseType.COLUMNS;
		private Exception error = null;
		
		public ColumnResolverVisitor() {}
		
		public void setClause (final ClauseType type) {
			clause = type;
		}
		
		public void setContext (final SchemaProvider context) {
			this.context = context;
		}
		
		public void setSources (final ColumnDefList<TableRef> refs) {
			sources = refs;
		}
		
		public void setSourceColumns (final ColumnDefList<BaseNamedItem> cols) {
			sourceColumns = cols;
		}

        /**
         * A column is resolved only if it is an AliasedExpr without a parent. In the select list
         * and WHERE every such column is resolved. In the other clauses, a name equal (ignoring
         * case) to a select-list alias is left alone; for example, "ORDER BY total" after "a+b AS
         * total" is not looked up in the tables.
         */
        @Override
        public boolean accepts(final AbstractKeyParameter lhs, final AbstractKeyParameter rhs){
			if (lhs instanceof StarColumn && rhs != null)
				return false;
			if (!(lhs instanceof AliasedExpr))
				return false;
			final AliasedExpr scol = (AliasedExpr) lhs;
			if (scol.getParent () != null)
				return false;
			if (clause == ClauseType.COLUMNS || clause == ClauseType.CRITERIA)
				return true;
			if (sourceColumns == null || sourceColumns.size() == 0)
				return true;
			for (final BaseNamedItem col : sourceColumns)
				if (StringUtils.equalsIgnoreCase (col.getAlias(), scol.getColumnName())) 
					return false;
			return true;
        }

        /**
         * Every source is tried. Exactly one match qualifies the column, while none or several
         * record an error if none is stored yet. Once an error exists, every later column is
         * returned unresolved, so only the first problem is reported.
         */
        @Override
        public AbstractKeyParameter resolve(final AbstractKeyParameter unresolved, final AbstractKeyParameter ref){

			final AliasedExpr col = (AliasedExpr) unresolved;
			final ColumnDefList<TableRef> found = new ColumnDefList<TableRef>();
			int i = 0;
			for (; sources != null && i < sources.size(); i ++) {
				final TableRef source = sources.get (i);
				final TableRef r = findMatchingSource (source, col, context);
				if (r != null)
					found.add (r);
			}
			if (found.size() > 1) {
				if (error == null)
					error = Messages.createException("Column Ambiguous Exception", "Column '{0}' is ambiguous.", new Object[]{col.getColumnName()});
			} else if (found.size() == 0) {
				if (error == null)
					error = Messages.createException("Column Ambiguous Exception", "Unknown column '{0}'.", new Object[]{col.getColumnName()});
			}
			if (error != null)
				return unresolved;
			
			return qualifyColumn (col, found.get (0));
        }	
		
	    /**
	     * Matches in three ways. For a view, its columns are searched, and a star column matches
	     * any name. For a derived table, its inner sources are searched recursively and the outer
	     * source is returned. For a plain table, the schema columns are compared through
	     * getRemarks, and only when a context exists. Checked failures are rethrown as
	     * RuntimeException.
	     */
	    private TableRef findMatchingSource (final TableRef source, final AliasedExpr col, final SchemaProvider context) {
			TableRef found = null;
			if (source.isSubquery()) {
				//views: match against the view's columns
				for (BaseNamedItem scol : (ColumnDefList<BaseNamedItem>)source.getSubquery().getColumns()) {
					if (scol instanceof StarColumn) 
						return source;
					if (StringUtils.equalsIgnoreCase (scol.getAlias (), col.getColumnName()))
						return source;
				}
				return found;
			} else if (source.isNested()) {
				//derived tables - recurse
				final SelectListSource fakestmt = new SelectListSource (null);
				fakestmt.setColumns (new ColumnDefList<BaseNamedItem>());
				fakestmt.setFrom(source.getNested());
				ColumnDefList<TableRef> subsources = null;
				try {
					subsources = DataTypeMapper.getTables(fakestmt, resolverOptions);
				} catch (Exception e) {
					throw new RuntimeException (e);
				}
				for (final TableRef subsource : subsources)
					if (null != findMatchingSource (subsource, col, context)) 
						return source;
			} else if (source.isTable() && context != null) {
				//reference for table, not query, check against schema
				ColumnInfo[] metas = null;
				try {
					metas = context.getColumns (source.getCatalog(), source.getSchema(), source.getTableName());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				for (final ColumnInfo meta : metas)
					if (StringUtils.equalsIgnoreCase (meta.getRemarks(), col.getColumnName())) 
						return source;
				return found;
			}
			return found;	
		}
	
		/**
		 * The qualifier is a new TableRef built from the source's alias, and any column alias is
		 * kept.
		 */
		private AliasedExpr qualifyColumn (final AliasedExpr unresolved, final TableRef source) {
			if (unresolved.hasAlias()) {
				//keep the column alias
				return new AliasedExpr (new TableRef(source.getAlias()), unresolved.getColumnName(), unresolved.getAlias());
			} else {
				return new AliasedExpr (new TableRef(source.getAlias()), unresolved.getColumnName());
			}
		}
		
		public Exception getError () {
			return error;
		}
	}

}
