package NorriTix;

/**
 * The values of a row, in the order of the query's columns.
 */
public interface RowSource extends Iterable<RowItem> {
}
