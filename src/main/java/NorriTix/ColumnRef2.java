package NorriTix;

/**
 * A column of a select list with what the table column it reads is: its schema and table, its name
 * and alias, its SQL type (java.sql.Types), precision, scale and flags (ColumnInfo's FLAG_*). It
 * stands in the list as the plain column it names, qualified by its table when it has one.
 */
public class ColumnRef2 extends AliasedExpr {
    private final String schema;
    private final String table;
    private final int dataType;
    private final int precision;
    private final int scale;
    private final int flags;

    public ColumnRef2(String schema, String table, String column, String alias, int dataType, int precision,
            int scale, int flags) {
        super(table == null ? null : new TableRef(null, schema, table), column, alias);
        this.schema = schema;
        this.table = table;
        this.dataType = dataType;
        this.precision = precision;
        this.scale = scale;
        this.flags = flags;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return getName();
    }

    public int getDataType() {
        return dataType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public Object clone() {
        ColumnRef2 copy = new ColumnRef2(schema, table, getName(), getAlias(), dataType, precision, scale, flags);
        copy.copyFrom(this);
        return copy;
    }
}
