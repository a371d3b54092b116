package NorriTix;

/**
 * Where a query plan reads the columns of the tables it reads (QueryPlanner.expandColumns).
 */
public interface DataSource {
    ColumnInfo[] getColumns(TableRef table) throws Exception;
}
