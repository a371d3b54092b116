package NorriTix;

import java.util.List;

/**
 * Takes the queries nested in a statement to its parent visitor, with the schema it was made with:
 * a visitor that works on one query hands it to the statement's accept so that the subqueries are
 * done the same way before the query itself.
 */
class NestedQueryVisitor extends BaseVisitor {
    private final SchemaProvider context;

    public NestedQueryVisitor(BaseVisitor parent, List<Exception> errors, SchemaProvider context) {
        super(parent, errors);
        this.context = context;
    }

    @Override
    public void visit(BaseStatement stmt, SchemaProvider ignored) throws Exception {
        parent.visitSafely(stmt, context);
    }
}
