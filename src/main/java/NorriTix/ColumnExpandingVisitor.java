package NorriTix;

import java.util.List;

/**
 * ColumnExpandingVisitor implements a compiler pass that
 * expands * and qualified * references in select lists to sets of column items.
 */
final class ColumnExpandingVisitor extends BaseVisitor {

	private final boolean expandPseudo;
	
	private final static TableFilter NOT_CONSTRAINED = new BooleanTableFilter(false); 
	
	/**
	 * Creates a new visitor instance. 
	 * @param source Provides the context for all nodes processed by the visitor.
	 * @param errors The error list to use. 
	 */
	public ColumnExpandingVisitor(BaseVisitor source, List<Exception> errors) {
		this(source, errors, false);
	}
	
	/**
	 * Creates a new visitor instance. 
	 * @param source Provides the context for all nodes processed by the visitor.
	 * @param errors The error list to use.
	 * @param expandPseudo A flag indicating whether * should expand pseudo columns. 
	 */
	public ColumnExpandingVisitor(BaseVisitor source, List<Exception> errors, boolean expandPseudo) {
		super(source, errors);
		this.expandPseudo = expandPseudo;
	}
	
	/**
	 * Adds a column reference to a list of columns. Expands any
	 * recursive references to the select list column superset.
	 */
	private void expandColumn(StarColumn reference,
		ColumnDefList<BaseNamedItem> list, SchemaProvider metadata, ColumnDefList<TableRef> tables)
		throws Exception {
		
		if (reference.getParent() != null) {
			if (reference.getParent().isSubquery() && !reference.getParent().getSubquery().hasStarColumns()) {
				ColumnDefList arr = reference.getParent().getSubquery().getColumns();
				
				for (int i = 0; i < arr.size(); i++) {
					BaseNamedItem column = (BaseNamedItem) arr.get(i);
					list.add(new AliasedExpr(reference.getParent(), column.getAlias()));
				}
			} else if (reference.getParent().isTable() && metadata != null && expandPseudo) {
				TableRef rf = reference.getParent();
				
				// Look for an equal reference among the statement's references.
				for (int i = 0; tables != null && i < tables.size(); i++) {
					TableRef compare = tables.get(i);

					if (StringUtils.equalsIgnoreCase(rf.getAlias(), compare.getAlias())) {
						rf = compare;
						break;
					}
				}
				
				ColumnInfo[] arr =
					metadata.getColumns(rf.getCatalog(), rf.getSchema(), rf.getTableName());
				
				for (int i = 0; i < arr.length; i++) {
					if (!StringUtils.toBoolean(arr[i].getProperty("IsPseudoColumn"), false)) {
						list.add(new AliasedExpr(reference.getParent(), arr[i].getRemarks()));
					}
				}
			} else {
				list.add(reference);
			}
		}
	}
	
	@Override
	public void visit(BaseStatement node, SchemaProvider metadata) throws Exception {
		if (node instanceof UnionQuery2) {
			visitSafely(((UnionQuery2) node).getLeft(), metadata);
			visitSafely(((UnionQuery2) node).getRight(), metadata);
			return;
		}
		
		// Adjust qualifiers in subqueries.
		node.accept(new NestedQueryVisitor(this, errors, metadata));
		
		SelectListSource selList = (SelectListSource) node;
		
		if (!selList.hasStarColumns()) {
			// Nothing to expand.
			return;
		}
		
		ColumnDefList<TableRef> tableList = null;
		
		if (expandPseudo) {
			tableList = DataTypeMapper.getTables(node,
				NOT_CONSTRAINED);
		}
		
		ColumnDefList<BaseNamedItem> columns = node.getColumns();

		int numColumns = columns.size();
		ColumnDefList<BaseNamedItem> newColumns = new ColumnDefList<BaseNamedItem>();
		
		for (int i = 0; i < numColumns; i++) {
			BaseNamedItem column = columns.get(i);
			
			if (!(column instanceof StarColumn)) {
				newColumns.add(column);
			} else {
				if (column.getParent() == null) {
					// Unqualified * column reference.
					if (null == tableList) {
						tableList = DataTypeMapper.getTables(node,
							NOT_CONSTRAINED);
					}
					
					for (int j = 0; j < tableList.size(); j++) {
						TableRef ref = tableList.get(j);
						StarColumn col = new StarColumn(ref);
						expandColumn(col, newColumns, metadata, null);
					}				
				} else {					
					StarColumn col = (StarColumn) column;
					
					expandColumn(col, newColumns, metadata, tableList);
				}
			}
		}
		
		selList.setColumns(newColumns);
	}
}
