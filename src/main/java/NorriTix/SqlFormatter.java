package NorriTix;

import java.sql.Types;

/**
 * Writes function calls and column definitions as SQL.
 */
public final class SqlFormatter {
    private SqlFormatter() {
    }

    /**
     * The call as SQL, written by the builder with its dialect and flavour.
     */
    public static String formatFunction(FunctionCall func, SqlBuilder sqlb) throws Exception {
        sqlb.writeFunction(func);
        return sqlb.toString();
    }

    /**
     * " name TYPE(size) [NOT NULL] [PRIMARY KEY]", the name in the flavour's quotes when needed;
     * the table constraint (name PRIMARY, type KEY, size its columns) " PRIMARY KEY(a,b)", the
     * columns as names.
     */
    public static String formatColumn(ColumnDef2 column, SqlType sqlType) {
        StringBuilder sb = new StringBuilder(" ");
        boolean key = "PRIMARY".equalsIgnoreCase(column.name) && "KEY".equals(column.typeName);
        sb.append(key ? "PRIMARY" : SqlBuilder.quote(column.name, sqlType)).append(' ');
        sb.append(column.typeName != null ? column.typeName : typeName(column.dataType));
        if (!StringUtils.isNullOrEmpty(column.size)) {
            sb.append('(').append(key ? String.join(",", java.util.Arrays.stream(column.size.split(",")).map(n -> SqlBuilder.quote(n, sqlType)).toList())
                    : column.size).append(')');
        }
        if (column.notNull) {
            sb.append(" NOT NULL");
        }
        if (column.primaryKey) {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }

    /**
     * The SQL type name of a java.sql.Types code.
     */
    public static String typeName(int dataType) {
        switch (dataType) {
            case Types.BIT: return "BIT";
            case Types.BOOLEAN: return "BOOLEAN";
            case Types.TINYINT: return "TINYINT";
            case Types.SMALLINT: return "SMALLINT";
            case Types.INTEGER: return "INTEGER";
            case Types.BIGINT: return "BIGINT";
            case Types.REAL: return "REAL";
            case Types.FLOAT: return "FLOAT";
            case Types.DOUBLE: return "DOUBLE";
            case Types.NUMERIC: return "NUMERIC";
            case Types.DECIMAL: return "DECIMAL";
            case Types.DATE: return "DATE";
            case Types.TIME: return "TIME";
            case Types.TIMESTAMP: return "TIMESTAMP";
            case Types.BINARY: return "BINARY";
            case Types.VARBINARY: return "VARBINARY";
            case Types.LONGVARBINARY: return "LONGVARBINARY";
            case Types.CHAR: return "CHAR";
            case Types.LONGVARCHAR: return "LONGVARCHAR";
            default: return "VARCHAR";
        }
    }

    /**
     * The java.sql.Types code of a SQL type name; VARCHAR for names it does not know.
     */
    public static int typeCode(String typeName) {
        String t = typeName.toUpperCase();
        switch (t) {
            case "BIT": return Types.BIT;
            case "BOOL": case "BOOLEAN": return Types.BOOLEAN;
            case "TINYINT": return Types.TINYINT;
            case "SMALLINT": return Types.SMALLINT;
            case "INT": case "INTEGER": case "MEDIUMINT": return Types.INTEGER;
            case "BIGINT": case "LONG": return Types.BIGINT;
            case "REAL": return Types.REAL;
            case "FLOAT": return Types.FLOAT;
            case "DOUBLE": return Types.DOUBLE;
            case "NUMERIC": return Types.NUMERIC;
            case "DECIMAL": case "MONEY": return Types.DECIMAL;
            case "DATE": return Types.DATE;
            case "TIME": return Types.TIME;
            case "DATETIME": case "TIMESTAMP": return Types.TIMESTAMP;
            case "BINARY": return Types.BINARY;
            case "VARBINARY": return Types.VARBINARY;
            case "BLOB": case "LONGVARBINARY": return Types.LONGVARBINARY;
            case "CHAR": case "NCHAR": return Types.CHAR;
            case "TEXT": case "LONGTEXT": case "LONGVARCHAR": return Types.LONGVARCHAR;
            default: return Types.VARCHAR;
        }
    }
}
