/*
 * A visitor that collects table references from a query tree into a list supplied by the caller. A
 * TableMatcher decides both which references are added and which derived tables or nested joins
 * are descended into. Each reference is treated as a subquery, a nested join or a simple table.
 * Nested parts are collected by a fresh collector into a separate list that is appended
 * afterwards, so their results follow the enclosing reference. Joined tables are followed by
 * recursive visit calls, and conditions holding a source or subquery are walked with this same
 * collector.
 */
package NorriTix;

import rssbus.RSBException;

/**
 * Table name collector
 */
final class TableCollector implements QueryNodeVisitor {
	
	private final ColumnDefList<TableRef> tables; 
    private final TableMatcher matcher;

    /**
     * Creates a new instance.
     * @param matcher
     */
    public TableCollector(ColumnDefList<TableRef> tables,
    					  TableMatcher matcher) {
    	this.tables = tables;
        this.matcher = matcher;
    }

    @Override
    public void visit(TableRef table) throws RSBException {
  
    	if (table.isSubquery()) {
    		
        	// A derived table.
            if (this.matcher.matches(table, TableKind.NestedQuery)) {
            	// The derived table is added before its contents, so outer entries precede inner
            	// ones in the list.
            	this.tables.add(this.matcher.toTable(table, TableKind.NestedQuery));
            }

            if (this.matcher.shouldDescend(table, TableKind.NestedQuery)) {
            	KeyMaterial kq = table.getSubquery();
                // A separate list keeps the subquery's tables together before they are appended.
                // Any exception from the nested walk is rethrown as RSBException carrying its
                // description.
                ColumnDefList<TableRef> tableList = new ColumnDefList<TableRef>();
                TableCollector
                    visitor = new TableCollector(tableList, this.matcher);
                try {
                	kq.accept(visitor);
                }                        
                catch(Exception e) {
                	throw new RSBException("TableCollector", StringUtils.describe(e));	
                }
                
                this.tables.addAll(tableList);
            }    	        		
    	}
    	else if (table.isNested()) {
    		
    		// A nested join.
            if (this.matcher.matches(table, TableKind.NestedJoin)) {
            	this.tables.add(this.matcher.toTable(table, TableKind.NestedJoin));
            }

            if (this.matcher.shouldDescend(table, TableKind.NestedJoin)) {
            	TableRef nj = table.getNested();
                ColumnDefList<TableRef> tableList = new ColumnDefList<TableRef>();
                TableCollector
                    visitor = new TableCollector(tableList, this.matcher);
                try {
                	nj.accept(visitor);
                }                        
                catch(Exception e) {
                	throw new RSBException("TableCollector", StringUtils.describe(e));	
                }
                
                this.tables.addAll(tableList);
            }    	        		
    	}    	
    	else {
    		
            // A plain table has no inner part, so only the matcher's acceptance is checked.
            if (this.matcher.matches(table, TableKind.SimpleTable)) {
            	this.tables.add(this.matcher.toTable(table, TableKind.SimpleTable));
            }
    	}
        
        // The linked table is collected last and recursively, so each link in a chain adds one
        // level of recursion and each table of the chain is collected once.
        if (table.hasJoin()) {
            visit(table.getJoin().getTable());
        }
    }

	/**
	 * Statements and named items add nothing to the list.
	 */
	@Override
	public void visit(BaseStatement statement) throws RSBException {}

	@Override
	public void visit(BaseNamedItem item) throws RSBException {}
    
    @Override
    public void visit(Condition condition) throws RSBException {
    	
    	KeyMaterial qc;
    	if (condition instanceof SourceHolder) {
    		
        	// A derived table.
    		qc = ((SourceHolder)condition).getSource();
            // The matcher is asked with a temporary TableRef wrapping the source and a null second
            // argument. The source is then visited by this collector, so its tables go straight
            // into this.tables instead of a separate list.
            if (this.matcher.shouldDescend(new TableRef(qc, null), TableKind.NestedQuery)) {
            	try {
            		qc.accept(this);
            	}
            	catch(Exception ex) {
                	throw new RSBException("TableCollector", StringUtils.describe(ex));	            		
            	}
            }
    	}
    	else if (condition instanceof SubqueryCondition) {
    		
        	// A nested query.
    		qc = ((SubqueryCondition)condition).getQuery();
            // Same as the source case: the subquery is walked in place when the matcher allows it.
            // Conditions of any other kind are ignored.
            if (this.matcher.shouldDescend(new TableRef(qc, null), TableKind.NestedQuery)) {
            	try {
            		qc.accept(this);
            	}
            	catch(Exception ex) {
                	throw new RSBException("TableCollector", StringUtils.describe(ex));	            		
            	}
            }    		
    	}
    }
}
