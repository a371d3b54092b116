package NorriTix;

/**
 * The rows of a query, as opposed to the update count of a statement that writes: a result of
 * several statements (MultipleResultSet) is ready to read while its current result is one.
 */
public interface DataResultSet extends ExecutionOptions {
}
