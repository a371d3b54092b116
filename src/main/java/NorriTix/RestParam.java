package NorriTix;

import java.sql.Types;

/**
 * A column CustomizedSysTables adds to a system table, configured as "name=value": its name, and
 * the table property (such as uri or other:uri) each row takes its value from.
 */
class RestParam {
    public final String name;
    public final String value;

    RestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The column of the table at the ordinal: a read-only text column of the name.
     */
    public ColumnInfo toColumn(int ordinal, String tableName) {
        return new ColumnFilter(ordinal, "CData", "REST", tableName, tableName, name, name, Types.VARCHAR, 0, 2000, 2000, 0,
                false, false, true, true, true, false, false, null, null, null);
    }
}
