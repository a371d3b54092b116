package NorriTix;

/**
 * An expression of a planned query that stands for an expression of the statement, whose value
 * is bound where it is known before the query runs.
 */
public interface KeyedExpression extends QueryExpression {
    AbstractKeyParameter getKeyParameter();
}
