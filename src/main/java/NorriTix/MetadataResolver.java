package NorriTix;

/**
 * Finds the column a select item stands for.
 */
public interface MetadataResolver {
    /**
     * The column of the item, looked for in the table when one is given; null when there is none.
     */
    ColumnInfo resolve(TableRef table, BaseNamedItem item) throws Exception;
}
