package NorriTix;

import rssbus.RSBException;

/**
 * Table name collector
 */
final class TableCollector implements QueryVisitor {
	
	/**
	 * Caller-owned list. Matches are appended in visiting order.
	 */
	private final ColumnDefList<ColumnRef2> tables; 
    private final TableMatcher matcher;

    /**
     * Creates a new instance.
     * @param matcher
     */
    public TableCollector(ColumnDefList<ColumnRef2> tables,
    					  TableMatcher matcher) {
    	this.tables = tables;
        this.matcher = matcher;
    }

    @Override
    public void collect(ColumnRef2 table) throws RSBException {
  
    	// A table is handled as one kind only: derived table first, then nested join, otherwise
    	// simple table with its join chain.
    	if (table.isDerivedTable()) {
    		
        	// A derived table.
            if (this.matcher.matches(table, TableKind.NestedQuery)) {
            	this.tables.add(this.matcher.toTable(table, TableKind.NestedQuery));
            }

            if (this.matcher.shouldDescend(table, TableKind.NestedQuery)) {
            	KeyMaterial kq = table.getQuery();
                // Nested matches go into a separate list and are appended after the outer table's
                // own entry, so outer tables come before inner ones.
                ColumnDefList<ColumnRef2> tableList = new ColumnDefList<ColumnRef2>();
                TableCollector
                    visitor = new TableCollector(tableList, this.matcher);
                try {
                	kq.accept(visitor);
                }                        
                catch(Exception e) {
                	// Any failure in the nested visit is rethrown as RSBException carrying only
                	// its message.
                	throw new RSBException("TableCollector", StringUtils.errorMessage(e));	
                }
                
                this.tables.addAll(tableList);
            }    	        		
    	}
    	else if (table.isNestedJoin()) {
    		
    		// A nested join.
            if (this.matcher.matches(table, TableKind.NestedJoin)) {
            	this.tables.add(this.matcher.toTable(table, TableKind.NestedJoin));
            }

            if (this.matcher.shouldDescend(table, TableKind.NestedJoin)) {
            	ColumnRef2 nj = table.getNestedJoin();
                ColumnDefList<ColumnRef2> tableList = new ColumnDefList<ColumnRef2>();
                TableCollector
                    visitor = new TableCollector(tableList, this.matcher);
                try {
                	nj.accept(visitor);
                }                        
                catch(Exception e) {
                	throw new RSBException("TableCollector", StringUtils.errorMessage(e));	
                }
                
                this.tables.addAll(tableList);
            }    	        		
    	}    	
    	else {
    		
            if (this.matcher.matches(table, TableKind.SimpleTable)) {
            	this.tables.add(this.matcher.toTable(table, TableKind.SimpleTable));
            }

            // Join tables are matched as simple tables only. They do not go through collect, so
            // their own joins and links are not followed.
            for (JoinClause jl = table.getJoins();
            	 jl != null; jl = jl.getNext()) {
            	
            	ColumnRef2 t = jl.getTable(); 
            	if (this.matcher.matches(t, TableKind.SimpleTable)) {
                	this.tables.add(this.matcher.toTable(t, TableKind.SimpleTable));
                }           	
            }	
    	}
        
        // The linked table is collected last and recursively, so each link in a chain adds one
        // level of recursion.
        if (table.hasLinkedTable()) {
            collect(table.getLink().getTable());
        }
    }

	/**
	 * Statements and named items add nothing to the list.
	 */
	@Override
	public void visitStatement(BaseStatement obj) throws RSBException {}

	@Override
	public void visitNamedItem(BaseNamedItem obj) throws RSBException {}
    
    @Override
    public void visitQuery(Condition e) throws RSBException {
    	
    	KeyMaterial qc;
    	if (e instanceof SourceHolder) {
    		
        	// A derived table.
    		qc = ((SourceHolder)e).getSource();
            // Checks descent against a temporary reference wrapping the query. It then visits with
            // this same collector, so matches go straight into the list.
            if (this.matcher.shouldDescend(new ColumnRef2(qc, null), TableKind.NestedQuery)) {
            	try {
            		qc.accept(this);
            	}
            	catch(Exception ex) {
                	throw new RSBException("TableCollector", StringUtils.errorMessage(ex));	            		
            	}
            }
    	}
    	else if (e instanceof SubqueryCondition) {
    		
        	// A nested query.
    		qc = ((SubqueryCondition)e).getQuery();
            if (this.matcher.shouldDescend(new ColumnRef2(qc, null), TableKind.NestedQuery)) {
            	try {
            		qc.accept(this);
            	}
            	catch(Exception ex) {
                	throw new RSBException("TableCollector", StringUtils.errorMessage(ex));	            		
            	}
            }    		
    	}
    }
}
