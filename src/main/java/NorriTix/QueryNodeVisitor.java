package NorriTix;

/**
 * Is shown the parts of one statement: the statement, its tables, its named items and its
 * conditions. A visitor that wants the parts of a subquery asks the subquery to accept it.
 */
public interface QueryNodeVisitor {
    default void visit(BaseStatement statement) throws Exception {
    }

    default void visit(TableRef table) throws Exception {
    }

    default void visit(BaseNamedItem item) throws Exception {
    }

    default void visit(Condition condition) throws Exception {
    }
}
