package NorriTix;

import java.sql.Types;
import java.util.Vector;

/**
 * The system tables the engine serves itself, from the connection's metadata: sys_tables,
 * sys_tablecolumns, sys_procedures, sys_procedureparameters, sys_indexes (through the
 * SYS_INDEXES script), sys_options and sys_datatypes.
 */
final class SystemTables {
    private SystemTables() {
    }

    /**
     * The rows of the system table of the name (in any case) for the statement that reads it, or
     * null when the name is not that of a system table.
     */
    static ExecutionOptions read(String name, QueryConnector connection, KeyMaterial statement, ParameterList parameters) throws Exception {
        RestTableBase table;
        switch (name.toLowerCase()) {
        case "sys_tables":
            table = new SysTablesTable();
            break;
        case "sys_tablecolumns":
            table = new SysTableColumnsTable();
            break;
        case "sys_procedures":
            table = new SysProceduresTable();
            break;
        case "sys_procedureparameters":
            table = new SysProcedureParametersTable();
            break;
        case "sys_indexes":
            table = new SysIndexesTable();
            break;
        case "sys_options":
            table = new SysOptionsTable();
            break;
        case DataTypeCatalog.TABLE_NAME:
            return DataTypeCatalog.buildResultSet(DataTypeCatalog.COLUMN_DEFINITIONS, dataTypes());
        default:
            return null;
        }
        ColumnInfo[] columns = table.getColumns();
        return new RSBItemCursor(java.util.Arrays.copyOf(columns, columns.length, ColumnFilter[].class),
                table.select(connection, statement, parameters), ValueConverter.INSTANCE);
    }

    /**
     * A row of sys_datatypes for each type name a script may give a column (xs:type): its SQL
     * type, its default size, the parameters CREATE gives it, the Java class of its values, and
     * whether its length and its precision and scale are fixed.
     */
    private static Vector dataTypes() {
        Vector rows = new Vector();
        for (String name : SqlTypes.getTypeNames()) {
            int type = SqlTypes.getTypeCode(name);
            boolean text = type == Types.VARCHAR || type == Types.VARBINARY;
            boolean decimal = type == Types.DECIMAL || type == Types.NUMERIC;
            Vector row = new Vector();
            row.add(name);
            row.add(type);
            row.add(ScriptProvider.sizes(type, 0)[1]);
            row.add(name);
            row.add(text ? DataTypeCatalog.MAX_LENGTH_KEY : type == Types.CHAR || type == Types.BINARY ? DataTypeCatalog.LENGTH_KEY
                    : decimal ? DataTypeCatalog.PRECISION_KEY + "," + DataTypeCatalog.SCALE_KEY : null);
            row.add(SqlTypes.getClassName(type));
            row.add(!text);
            row.add(!decimal);
            row.add(JdbcMetadataColumns.getDefaultScale(type));
            row.add(0);
            rows.add(row);
        }
        return rows;
    }
}
