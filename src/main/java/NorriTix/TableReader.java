package NorriTix;

/**
 * The reader of the rows a table function gives (BaseTableFunction.openReader).
 */
public interface TableReader {
}
