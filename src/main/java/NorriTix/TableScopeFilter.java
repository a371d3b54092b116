package NorriTix;

/*
This rewriter reports every table reference it rewrites to a processor.
*/

final class TableScopeFilter extends SqlQueryRewriter {

    // Receives each table reference as it is rewritten.
    private FileProcessor fileProcessor;

    public TableScopeFilter(FileProcessor fp) {
        this.fileProcessor = fp;
    }

    /**
     * The clause kind is set to TABLE before rewriting. A statement that is neither a
     * SelectListSource nor has a table rewrites nothing.
     */
    public void rewriteSourceStatement(BaseStatement statement) throws Exception {
        this.clauseKind = ClauseType.TABLE;
        if(statement instanceof SelectListSource) {
            this.rewriteSelectClause(((SelectListSource) statement).getFrom());
        } else if(statement.getTable() != null) {
            this.rewriteSelectClause((statement.getTable()));
        }
    }


    public void visitNode(FunctionCall node) throws Exception {
        this.rewriteFunction(node);
    }

    @Override
    protected TableRef rewriteSelectClause(TableRef cr) throws Exception {
        // The processor sees each reference before the base rewrite runs.
        fileProcessor.process(null, cr);
        return super.rewriteSelectClause(cr);
    }

}
