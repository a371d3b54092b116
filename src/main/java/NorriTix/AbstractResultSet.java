package NorriTix;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Hashtable;

/**
 * The base of results that read the rows of another result and give them columns of their own.
 */
public abstract class AbstractResultSet implements ExecutionOptions {
    protected final DateContext context;
    protected ExecutionOptions resultSet;
    protected ColumnInfo[] columnInfos;
    protected boolean closed;

    /**
     * Values worked out for the current row, by column ordinal.
     */
    protected Hashtable<Integer, Object> cachedValues = new Hashtable<Integer, Object>();

    protected MetaLogger logger;

    protected AbstractResultSet(DateContext context, ExecutionOptions resultSet) {
        this.context = context;
        this.resultSet = resultSet;
        if (context instanceof ProviderConnection) {
            logger = ((ProviderConnection) context).getLogger();
        }
    }

    /**
     * The JDBC description of columns.
     */
    public static ResultSetMetaData describe(ColumnInfo[] columns) {
        return new ResultSetMetaDataImpl(columns);
    }

    /**
     * A text value as a JDBC Clob.
     */
    public static java.sql.Clob clob(String text) {
        return text == null ? null : new CharArrayClob(text.toCharArray());
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return columnInfos;
    }

    @Override
    public void close() throws Exception {
        closed = true;
        if (resultSet != null) {
            resultSet.close();
        }
    }

    /**
     * Whether a value that cannot be converted to the type is read as null rather than failing:
     * for dates and times, whose text may come in forms no converter knows.
     */
    protected boolean ignoreConversionErrors(int type) {
        return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
    }
}
