package NorriTix;

/**
 * An expression of a planned query that an item binds (QueryItem.getExpressions): it gives the
 * column of its values.
 */
public interface QueryExpression {
    /**
     * The column of the expression's values, as the table of that position reads it (-1: the
     * table it reads) and at its position within its item.
     */
    ColumnInfo getColumnInfo(int table, int position) throws Exception;
}
