package NorriTix;

import java.sql.Types;
import java.util.Hashtable;

/**
 * The SQL types of the type names that scripts give their columns (xs:type="int" and so on), and
 * the Java classes that hold values of each type.
 */
public class SqlTypes {
    private static final Hashtable<String, Integer> TYPES = new Hashtable<String, Integer>();

    static {
        Object[] names = { "string", Types.VARCHAR, "varchar", Types.VARCHAR, "text", Types.VARCHAR, "char", Types.CHAR,
            "int", Types.INTEGER, "integer", Types.INTEGER, "int32", Types.INTEGER, "int64", Types.BIGINT, "currency", Types.DECIMAL, "smallint", Types.SMALLINT, "short", Types.SMALLINT,
            "tinyint", Types.TINYINT, "byte", Types.TINYINT, "long", Types.BIGINT, "bigint", Types.BIGINT,
            "double", Types.DOUBLE, "float", Types.FLOAT, "real", Types.REAL, "decimal", Types.DECIMAL,
            "numeric", Types.NUMERIC, "number", Types.DECIMAL, "bool", Types.BIT, "boolean", Types.BIT,
            "bit", Types.BIT, "date", Types.DATE, "time", Types.TIME, "datetime", Types.TIMESTAMP,
            "timestamp", Types.TIMESTAMP, "binary", Types.BINARY, "varbinary", Types.VARBINARY,
            "uuid", ColumnInfo.MAX_CODE, "object", Types.OTHER };
        for (int i = 0; i < names.length; i += 2) {
            TYPES.put((String) names[i], (Integer) names[i + 1]);
        }
    }

    /**
     * A name without the quotes around it ([name], "name" or `name`), a doubled closing quote
     * inside it made single; a name not quoted comes back as it is.
     */
    public static String unquote(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        char open = name.charAt(0);
        char close = open == '[' ? ']' : open;
        if ((open != '[' && open != '"' && open != '`') || name.charAt(name.length() - 1) != close) {
            return name;
        }
        return name.substring(1, name.length() - 1).replace("" + close + close, "" + close);
    }

    /**
     * The type names, sorted.
     */
    public static String[] getTypeNames() {
        String[] names = TYPES.keySet().toArray(new String[0]);
        java.util.Arrays.sort(names);
        return names;
    }

    public static boolean isTypeName(String name) {
        return name != null && TYPES.containsKey(name.trim().toLowerCase());
    }

    /**
     * The SQL type of the name, in any case; VARCHAR for a name that is none.
     */
    public static int getTypeCode(String name) {
        Integer type = name == null ? null : TYPES.get(name.trim().toLowerCase());
        return type == null ? Types.VARCHAR : type;
    }

    /**
     * The class of the values of the type, as ResultSetMetaData names it.
     */
    public static String getClassName(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return Integer.class.getName();
        case Types.BIGINT:
            return Long.class.getName();
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return Double.class.getName();
        case Types.DECIMAL:
        case Types.NUMERIC:
            return java.math.BigDecimal.class.getName();
        case Types.BOOLEAN:
        case Types.BIT:
            return Boolean.class.getName();
        case Types.DATE:
            return java.sql.Date.class.getName();
        case Types.TIME:
            return java.sql.Time.class.getName();
        case Types.TIMESTAMP:
            return java.sql.Timestamp.class.getName();
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return byte[].class.getName();
        case Types.OTHER:
        case Types.JAVA_OBJECT:
            return Object.class.getName();
        default:
            return String.class.getName();
        }
    }
}
