package NorriTix;

/**
 * An expression that is true or false: a comparison, AND/OR, NOT, EXISTS or a subquery test.
 */
public abstract class Condition extends AbstractKeyParameter {

    /**
     * Readies the condition before the query runs.
     */
    public void prepare() throws Exception {
    }

    /**
     * Shows the condition itself to the visitor.
     */
    @Override
    public void accept(QueryNodeVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
