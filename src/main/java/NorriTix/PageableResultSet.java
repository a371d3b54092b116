package NorriTix;

/**
 * Rows that can be read from any row on, as absolute moves to it, and so a page at a time
 * (PagedResultSet).
 */
public interface PageableResultSet extends ExecutionOptions {
}
