package NorriTix;

import java.util.Hashtable;

/**
 * Makes the names the columns of several tables go by in one cached result.
 */
public class AliasGenerator {
    /**
     * The alias of the table's column: the column's name (or table_column when the preference is
     * "table"); when that name is taken and duplicates are not allowed, the table's name is put
     * before it, then a number after it, until it is free.
     */
    public static String createAlias(Hashtable<String, String> aliases, TableRef table, String column, String namePreference,
            boolean allowDuplicates) {
        String tableName = table.getAlias() == null ? table.getTableName() : table.getAlias();
        String alias = "table".equalsIgnoreCase(namePreference) ? tableName + "_" + column : column;
        if (allowDuplicates || !aliases.containsValue(alias)) {
            return alias;
        }
        alias = tableName + "_" + column;
        String candidate = alias;
        for (int i = 1; aliases.containsValue(candidate); i++) {
            candidate = alias + i;
        }
        return candidate;
    }
}
