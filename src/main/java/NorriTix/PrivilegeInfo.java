package NorriTix;

/**
 * One column of an index of a table, as sys_indexes lists it: the table, the index, the column,
 * whether the index is unique and the primary key, its type (DatabaseMetaData.tableIndex*), the
 * sort order (A or D) and the column's position in the index (from 1).
 */
public class PrivilegeInfo {
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String indexName;
    private final String columnName;
    private final boolean unique;
    private final boolean primary;
    private final int type;
    private final String sortOrder;
    private final int ordinalPosition;
    private final String filterCondition;

    public PrivilegeInfo(String catalogName, String schemaName, String tableName, String indexName, String columnName,
            boolean unique, boolean primary, int type, String sortOrder, int ordinalPosition) {
        this(catalogName, schemaName, tableName, indexName, columnName, unique, primary, type, sortOrder, ordinalPosition, null);
    }

    /**
     * With the filter condition of a filtered index, null for none.
     */
    public PrivilegeInfo(String catalogName, String schemaName, String tableName, String indexName, String columnName,
            boolean unique, boolean primary, int type, String sortOrder, int ordinalPosition, String filterCondition) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.primary = primary;
        this.type = type;
        this.sortOrder = sortOrder;
        this.ordinalPosition = ordinalPosition;
        this.filterCondition = filterCondition;
    }

    /*
     * The row's values under the names ColumnMetaList reads them by: the index as the type name,
     * the sort order as the default, a non-unique index as nullable (it may hold a value twice),
     * the primary key as the key, the index type as the size, the position as the ordinal.
     */
    public String getTypeName() {
        return indexName;
    }

    public String getDefaultValue() {
        return sortOrder;
    }

    public boolean isNullable() {
        return !unique;
    }

    public boolean isKey() {
        return primary;
    }

    public int getSize() {
        return type;
    }

    public int getOrdinal() {
        return ordinalPosition;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    /**
     * The column's name, by which ColumnMetaList finds the row.
     */
    @Override
    public String toString() {
        return columnName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isPrimary() {
        return primary;
    }

    public int getType() {
        return type;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }
}
