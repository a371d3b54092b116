/*
 * The sys_indexes system table: ten fixed columns describing index columns, with no REST
 * parameters. select reads catalog, schema and table filters from the key material, asks the
 * connection for index information, and turns each returned record into one row. The row slots
 * follow the column constants. Booleans and numeric values are stored as their string forms. A
 * null answer from the connection gives an empty list.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

class SysIndexesTable extends RestTableBase
{
    /**
     * Column positions, used both when defining the columns and when filling row slots.
     */
    public static final int CATALOG_NAME = 0;
    public static final int SCHEMA_NAME = 1;
    public static final int TABLE_NAME = 2;
    public static final int INDEX_NAME = 3;
    public static final int COLUMN_NAME = 4;
    public static final int IS_UNIQUE = 5;
    public static final int IS_PRIMARY = 6;
    public static final int TYPE = 7;
    public static final int SORT_ORDER = 8;
    public static final int ORDINAL_POSITION = 9;
    
    public SysIndexesTable() throws Exception {
        super("sys_indexes");
        // Ten fixed columns. Parameters would follow them in the columns array, but there are
        // none, so the array has exactly ten slots.
        this.columnOffset = 10;
        this.params = new RestParam[0];
        this.columns = new ColumnInfo[this.columnOffset + this.params.length];
        this.columns[0] = this.createNumericColumn(0, "CatalogName", 255);
        this.columns[1] = this.createNumericColumn(1, "SchemaName", 255);
        this.columns[2] = this.createNumericColumn(2, "TableName", 512);
        this.columns[3] = this.createNumericColumn(3, "IndexName", 255);
        this.columns[4] = this.createNumericColumn(4, "ColumnName", 255);
        this.columns[5] = this.createColumn(5, "IsUnique");
        this.columns[6] = this.createColumn(6, "IsPrimary");
        this.columns[7] = this.createSmallIntColumn(7, "Type");
        this.columns[8] = this.createNumericColumn(8, "SortOrder", 255);
        this.columns[9] = this.createSmallIntColumn(9, "Ordinal_Position");
        this.initColumns();
    }
    
    @Override
    public List<RSBItem> select(final DbConnection dbConnection, final KeyMaterial keyMaterial, final ParameterList list) throws Exception {
        // The connection must be a QueryConnector; any other DbConnection fails this cast.
        final ProviderConnection connectionProperties = ((QueryConnector)dbConnection).getConnection();
        final String catalogName = this.resolveText(keyMaterial, "CatalogName", list);
        final String schemaName = this.resolveText(keyMaterial, "SchemaName", list);
        final String tableName = this.resolveText(keyMaterial, "TableName", list);
        final IndexQuery query = new IndexQuery();
        // Asks for all indexes, not only unique ones, with exact statistics and per-column detail.
        query.uniqueOnly = false;
        query.approximate = false;
        query.includeColumns = true;
        query.includeStatistics = true;
        PrivilegeInfo[] array;
        try {
            array = connectionProperties.getIndexes(catalogName, schemaName, tableName, query);
        }
        catch (Exception ex) {
            // Lookup failures are rethrown as RSBException with an empty code, keeping the cause.
            throw new RSBException("", StringUtils.describe(ex), ex);
        }
        if (array == null) {
            return new ArrayList<RSBItem>();
        }
        final List result = new ArrayList<>();
        for (int i = 0; i < array.length; ++i) {
            final PrivilegeInfo privilegeInfo = array[i];
            final Vector row = new Vector<>(this.columns.length);
            // A Vector built with a capacity still has size 0, so setSize is needed before set(i);
            // without it each set would throw IndexOutOfBoundsException.
            row.setSize(this.columns.length);
            row.set(0, privilegeInfo.getCatalogName());
            row.set(1, privilegeInfo.getSchemaName());
            row.set(2, privilegeInfo.getTableName());
            row.set(3, privilegeInfo.getIndexName());
            row.set(4, privilegeInfo.getColumnName());
            // String concatenation turns the booleans into "true" or "false".
            row.set(5, privilegeInfo.isUnique() + "");
            row.set(6, privilegeInfo.isPrimary() + "");
            row.set(7, privilegeInfo.getType() + "");
            row.set(8, privilegeInfo.getSortOrder());
            // The ordinal position becomes text as well, for example 2 becomes "2".
            row.set(9, privilegeInfo.getOrdinalPosition() + "");
            result.add(new ItemImpl(new RowValues(this.columnIndex, row), true));
        }
        return result;
    }
}
