/*
 * Dialect with fixed SQL type names that passes sign, currency and writability questions to the
 * table handle. It builds an ALTER TABLE ... RENAME TO statement for renames.
 */
package NorriTix;

class SqlTypeInfo extends SqlDialect {
    private String tableName;
    private SqlType tableHandle;

    public SqlTypeInfo(String tableName, SqlType tableHandle) {
        this.tableName = tableName;
        this.tableHandle = tableHandle;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String smallIntType() {
        return "SMALLINT";
    }

    @Override
    public String bitType() {
        return "BIT";
    }

    @Override
    public String integerType() {
        return "INTEGER";
    }

    @Override
    public String bigIntType() {
        return "BIGINT";
    }

    @Override
    public String doubleType() {
        return "DOUBLE";
    }

    /**
     * Fixed code reported to the base dialect.
     */
    @Override
    protected int typeCode() {
        return 31;
    }

    @Override
    public String timeType() {
        return "TIME";
    }

    @Override
    public String dateType() {
        return "DATE";
    }

    @Override
    public String varcharType() {
        return "VARCHAR";
    }

    /**
     * Returns VARCHAR for every request, whatever the flag and length passed in.
     */
    @Override
    public String typeNameFor(boolean originalTypeName, int maxLength) {
        return "VARCHAR";
    }

    @Override
    public boolean isSigned() {
        return tableHandle.isSigned();
    }

    @Override
    public boolean isCurrency() {
        return tableHandle.isCurrency();
    }

    @Override
    public boolean isReadOnly() {
        return tableHandle.isReadOnly();
    }

    @Override
    public boolean isWritable() {
        return tableHandle.isWritable();
    }

    @Override
    public boolean isDefinitelyWritable() {
        return tableHandle.isDefinitelyWritable();
    }

    @Override
    public SqlType getTableHandle() {
        return tableHandle;
    }

    /**
     * For example, names "a" and "b" give "ALTER TABLE " + quoted a + " RENAME TO " + quoted b,
     * with quoting done by the handle.
     */
    @Override
    public String renameTableSql(String tablename1, String tablename2) throws Exception {
        StringBuilder sbSql = new StringBuilder();
        SqlType handle = getTableHandle();
        sbSql.append("ALTER TABLE ");
        sbSql.append(handle.quoteIdentifier(tablename1));
        sbSql.append(" RENAME TO ");
        sbSql.append(handle.quoteIdentifier(tablename2));

        return sbSql.toString();
    }

    /**
     * The copy keeps the same table name and shares the same handle instance.
     */
    @Override
    protected SqlDialect createCopy() {
        return new SqlTypeInfo(tableName, tableHandle);
    }
}
